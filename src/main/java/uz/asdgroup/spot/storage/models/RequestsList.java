/*
 * Page of requests with a next flag, each request holding its state, category, location, price,
 * payment options and timing data.
 */
package uz.asdgroup.spot.storage.models;

import java.util.ArrayList;
import java.util.List;

public class RequestsList {
    public List<Request> requests = new ArrayList<>();
    /**
     * The boxed Booleans here may be null; next starts false but can still be set to null.
     */
    public Boolean next = false;

    @SuppressWarnings("SpellCheckingInspection")
    public static class Request {
        public int id;
        public String state;
        public int category_id;
        public int location_id;
        public String created_at;
        public String pay_type;
        public String price;
        public String description;
        public String image;
        /**
         * long_date and remaining_time are long, so they can hold values beyond the int range.
         */
        public long long_date;
        public String category_name;
        public Boolean cash;
        public Boolean debit_card;
        public Boolean bank_clearing;
        public Boolean delivery;
        public int total_responses;
        public String formatted_date;
        public long remaining_time;
        public int ttl;
    }
}

/*
 * List of responses, each tied to a store and that store's owner contact details.
 */
package uz.asdgroup.spot.storage.models;

import java.util.ArrayList;
import java.util.List;

public class ResponsesList {
    public List<Response> responses = new ArrayList<>();

    @SuppressWarnings("SpellCheckingInspection")
    public static class Response {
        public int id;
        public String created_at;
        public String formatted_date;
        public String price;
        public String description;
        public String image;
        public Store store = new Store();
        public String location_name;
    }

    /**
     * This nested Store is separate from models.Store, which has more fields. Store and owner are
     * built non-null, so a new response can be read through store.owner without null checks.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static class Store {
        public int id;
        public String name;
        public String address;
        public String[] phone_numbers;
        public int location_id;
        public Owner owner = new Owner();
    }

    @SuppressWarnings("SpellCheckingInspection")
    public static class Owner {
        public int id;
        public String name;
        public String email;
        public String phone_number;
    }
}

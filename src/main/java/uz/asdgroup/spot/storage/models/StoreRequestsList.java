/*
 * Page of requests as a store sees them; each one wraps a RequestsList.Request and adds read,
 * rejected, type and response-count fields.
 */
package uz.asdgroup.spot.storage.models;

import java.util.ArrayList;
import java.util.List;

public class StoreRequestsList {
    public List<Request> requests = new ArrayList<>();
    public Boolean next = false;

    public static class Request {
        /**
         * Built non-null, and type starts at 0.
         */
        public RequestsList.Request request = new RequestsList.Request();
        public int type = 0;
        public int id;
        public boolean read;
        public boolean rejected;
        public int total_responses;
    }
}

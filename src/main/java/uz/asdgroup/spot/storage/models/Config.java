/*
 * Nested settings tree with rules for new requests and for responses, each carrying a
 * description_length int array.
 */
package uz.asdgroup.spot.storage.models;

public class Config {
    public Rules rules = new Rules();
    public static class Rules {
        public NewRequest new_request = new NewRequest();
        public Response response = new Response();
    }
    public static class NewRequest {
        /**
         * Has no initializer, so it stays null unless assigned.
         */
        public int[] description_length;
    }
    public static class Response {
        public int[] description_length;
    }
}

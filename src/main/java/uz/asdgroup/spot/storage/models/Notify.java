/*
 * Notification payload with title, body and intro text, the ids of the related offer, request and
 * store request, and a code.
 */
package uz.asdgroup.spot.storage.models;

@SuppressWarnings({"SpellCheckingInspection", "CanBeFinal", "WeakerAccess"})
public class Notify {
    public NotificationContainer notification = new NotificationContainer();
    // These int ids default to 0 when never assigned.
    public int offer_id;
    public int request_id;
    public int store_request_id;
    public int code;

    @SuppressWarnings("SpellCheckingInspection")
    public static class NotificationContainer {
        public String title;
        public String body;
        public String intro;
    }
}

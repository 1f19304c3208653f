package uz.asdgroup.spot.views.adapters;

/**
 * Contact row data. thumbnailUrl and photoUrl are kept apart, and taps report photoUrl.
 */
public class RequestContact {
    public int type;
    public String name;
    public String address;
    public String thumbnailUrl;
    public String photoUrl;
    public String phone;
    public long timestamp;
}

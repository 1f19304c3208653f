package uz.asdgroup.spot.views.adapters;

/**
 * One response row of RequestAdapter: the texts it shows and the image and phone its clicks use.
 * Short rows fill only date, description, image and price.
 */
public class ResponseRowData {
    public String date;
    public String description;
    public String storeName;
    public String phone;
    public String address;
    public String locationName;
    public String image;
    public String price;
}

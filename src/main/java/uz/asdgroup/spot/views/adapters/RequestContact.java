package uz.asdgroup.spot.views.adapters;

/**
 * One request row of RequestAdapter. state stays null for store requests; taps report image.
 */
public class RequestContact {
    public int totalResponses;
    public String description;
    public String formattedDate;
    public String state;
    public String image;
    public String payType;
    public long remainingTime;
}

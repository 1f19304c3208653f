/*
 * Callback for an offer tap, given its position and list type.
 */
package uz.asdgroup.spot.views.adapters;

public interface OfferSelectListener {
    void onOfferSelected(int position, int type);
}

/*
 * Callback for a tap on a store request row, given its position.
 */
package uz.asdgroup.spot.views.adapters;

public interface StoreRequestItemListener {
    void onItemSelected(int position);
}

/*
 * Callback for a tap on a request row, given its position.
 */
package uz.asdgroup.spot.views.adapters;

public interface RequestItemListener {
    void onItemSelected(int position);
}

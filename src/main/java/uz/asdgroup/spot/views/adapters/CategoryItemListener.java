/*
 * Callback for a tap on a category row, given its position.
 */
package uz.asdgroup.spot.views.adapters;

public interface CategoryItemListener {
    void onItemSelected(int position);
}

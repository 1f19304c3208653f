/*
 * Callback for a checkbox category selection and for exceeding the selection limit.
 */
package uz.asdgroup.spot.views.adapters;

import java.util.List;

public interface CategorySelectionListener {
    void onItemSelected(int position, List<Integer> selectedItems);

    void onItemOverflow(int parentsCount, List<Integer> selectedItems);
}

/*
 * Handles a tap on a category checkbox. It keeps the shared CategoriesAdapter.selectedPositions
 * list in step with the box and tells the adapter's CategorySelectionListener. It undoes the check
 * when parentsCount reaches the limit.
 */
package uz.asdgroup.spot.views.adapters;

import android.view.View;
import android.widget.CheckBox;

class CategoryCheckClickListener implements View.OnClickListener {

    final CategoriesAdapter adapter;
    final int position;

    CategoryCheckClickListener(CategoriesAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        if (!((CheckBox) v).isChecked()) {
            adapter.removeInArray(adapter.selectedPositions, position);
        } else {

            // Without a callback the checked position is not added to the list.
            if (adapter.callback != null) {
                adapter.selectedPositions.add(position);
                adapter.callback.onItemSelected(position, adapter.selectedPositions);
            }

            // If parentsCount is 4 or more after adding, the box is unchecked and the position
            // removed, and onItemOverflow gets the recounted value. The listener has already
            // received onItemSelected for this position by then.
            if (adapter.parentsCount(adapter.selectedPositions) >= 4 && adapter.callback != null) {
                ((CheckBox) v).setChecked(false);
                adapter.removeInArray(adapter.selectedPositions, position);
                adapter.callback.onItemOverflow(adapter.parentsCount(adapter.selectedPositions), adapter.selectedPositions);
            }
        }
    }
}

/*
 * Forwards a tap on a category row to CategoriesListAdapter.callback, passing the position
 * captured at construction. Taps are dropped while no callback is set.
 */
package uz.asdgroup.spot.views.adapters;

import android.view.View;

class CategoryItemClickListener implements View.OnClickListener {

    final CategoriesListAdapter adapter;
    final int position;

    CategoryItemClickListener(CategoriesListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.callback != null) {
            adapter.callback.onItemSelected(position);
        }
    }
}

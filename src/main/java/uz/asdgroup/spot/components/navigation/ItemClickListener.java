/*
 * Menu-row click handler. At click time it looks up the item at its row and reports that item's
 * stored adapterPosition to the adapter's callbacks, if any are set.
 */
package uz.asdgroup.spot.components.navigation;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

    final DrawerAdapter adapter;
    final int position;

    ItemClickListener(DrawerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.callbacks != null) {
            adapter.callbacks.onNavigationDrawerItemSelected(adapter.items.get(this.position).getAdapterPosition());
        }
    }
}

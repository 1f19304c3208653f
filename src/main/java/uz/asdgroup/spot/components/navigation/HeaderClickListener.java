/*
 * Header click handler. It reports its fixed position to whatever callbacks the adapter holds when
 * the click happens, if any are set.
 */
package uz.asdgroup.spot.components.navigation;

import android.view.View;

class HeaderClickListener implements View.OnClickListener {

    final DrawerAdapter adapter;
    final int position;

    HeaderClickListener(DrawerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        if (adapter.callbacks != null) {
            adapter.callbacks.onNavigationDrawerItemSelected(position);
        }
    }
}

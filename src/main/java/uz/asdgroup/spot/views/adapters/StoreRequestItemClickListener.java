/*
 * Forwards a tap on a store request row to StoreRequestListAdapter.callback with the position
 * captured at bind time. The tap is ignored while the callback is null.
 */
package uz.asdgroup.spot.views.adapters;

import android.view.View;

class StoreRequestItemClickListener implements View.OnClickListener {

    final StoreRequestListAdapter adapter;
    final int position;

    StoreRequestItemClickListener(StoreRequestListAdapter adapter, int position) {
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

/*
 * Forwards a tap on a request row to RequestListAdapter.callback with the position captured when
 * the listener was built. The tap is ignored while the callback is null.
 */
package uz.asdgroup.spot.views.adapters;

import android.view.View;

class RequestItemClickListener implements View.OnClickListener {

    final RequestListAdapter adapter;
    final int position;

    RequestItemClickListener(RequestListAdapter adapter, int position) {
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

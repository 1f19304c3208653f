/*
 * Reports a reject tap to RequestAdapter.callback.onReject, passing no row data. The tap is
 * ignored while the callback is null.
 */
package uz.asdgroup.spot.views.adapters;

import android.view.View;

class RejectClickListener implements View.OnClickListener {

    final RequestAdapter adapter;

    RejectClickListener(RequestAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.callback != null) {
            adapter.callback.onReject();
        }
    }
}

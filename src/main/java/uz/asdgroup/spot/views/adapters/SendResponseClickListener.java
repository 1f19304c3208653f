/*
 * Reports a send-response tap to RequestAdapter.callback.onSendResponse with no row data. The tap
 * is ignored while the callback is null.
 */
package uz.asdgroup.spot.views.adapters;

import android.view.View;

class SendResponseClickListener implements View.OnClickListener {

    final RequestAdapter adapter;

    SendResponseClickListener(RequestAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if (adapter.callback != null) {
            adapter.callback.onSendResponse();
        }
    }
}

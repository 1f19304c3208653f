/*
 * Reports a tap on an offer row to OfferListAdapter.callback with the row position and the
 * adapter's type. The type is read at tap time, not captured; the tap is ignored without a
 * callback.
 */
package uz.asdgroup.spot.views.adapters;

import android.view.View;

class OfferClickListener implements View.OnClickListener {

    final OfferListAdapter adapter;
    final int position;

    OfferClickListener(OfferListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.callback != null) {
            adapter.callback.onOfferSelected(position, adapter.type);
        }
    }
}

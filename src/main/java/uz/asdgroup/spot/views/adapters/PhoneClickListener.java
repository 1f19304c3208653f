/*
 * Forwards a tap to RequestAdapter.callback.onPhoneClick with this row's phone field, read at tap
 * time. The tap is ignored while the callback is null.
 */
package uz.asdgroup.spot.views.adapters;

import android.view.View;

class PhoneClickListener implements View.OnClickListener {

    final RequestAdapter adapter;
    final ResponseRowData row;

    PhoneClickListener(RequestAdapter adapter, ResponseRowData row) {
        this.adapter = adapter;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        if (adapter.callback != null) {
            adapter.callback.onPhoneClick(row.phone);
        }
    }
}

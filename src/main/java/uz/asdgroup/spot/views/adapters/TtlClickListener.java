/*
 * Passes a tap on a dialog row to DialogAdapterTtl.selectItem with the row position captured at
 * construction.
 */
package uz.asdgroup.spot.views.adapters;

import android.view.View;

class TtlClickListener implements View.OnClickListener {

    final DialogAdapterTtl adapter;
    final int position;

    TtlClickListener(DialogAdapterTtl adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.selectItem(position);
    }
}

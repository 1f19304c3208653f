/*
 * Forwards a tap to RequestAdapter.callback.onImageClicked with this row's image field, read at
 * tap time. Nothing happens while the callback is null.
 */
package uz.asdgroup.spot.views.adapters;

import android.view.View;

/**
 * Reports the response row's image URL, not a thumbnail.
 */
class ImageClickListener implements View.OnClickListener {

    final RequestAdapter adapter;
    final ResponseRowData row;

    ImageClickListener(RequestAdapter adapter, ResponseRowData row) {
        this.adapter = adapter;
        this.row = row;
    }

    @Override
    public void onClick(View v) {
        if (adapter.callback != null) {
            adapter.callback.onImageClicked(row.image);
        }
    }
}

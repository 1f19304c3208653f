package uz.asdgroup.spot.views.adapters;

import android.view.View;

/**
 * A thumbnail tap reports the request's full image through the same callback as response
 * images.
 */
class ThumbnailClickListener implements View.OnClickListener {

    final RequestAdapter adapter;
    final RequestContact row;

    ThumbnailClickListener(RequestAdapter adapter, RequestContact row) {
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

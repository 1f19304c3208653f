/*
 * Runnable that turns on the layout's swipe-refresh spinner when it runs, but only if the owning
 * RequestFragment has not recorded a failed request by then.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

class PreloadRunnable implements Runnable {
    final RequestFragment owner;

    final SwipeRefreshLayout layout;

    PreloadRunnable(RequestFragment owner, SwipeRefreshLayout layout) {
        this.owner = owner;
        this.layout = layout;
    }

    @Override
    public void run() {
        if (!owner.requestFailed)
            layout.setRefreshing(true);
    }
}

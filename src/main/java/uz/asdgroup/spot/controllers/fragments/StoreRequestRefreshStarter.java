/*
 * Runnable that turns on the store request list's refresh spinner, but only if the fragment's
 * requestFailed flag is still false when it runs.
 */
package uz.asdgroup.spot.controllers.fragments;

class StoreRequestRefreshStarter implements Runnable {
    final StoreRequestListFragment fragment;

    StoreRequestRefreshStarter(StoreRequestListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.requestFailed)
            fragment.swipeRefreshLayout.setRefreshing(true);
    }
}

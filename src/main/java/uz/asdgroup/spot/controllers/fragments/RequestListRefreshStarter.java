/*
 * Runnable that turns on the request list's refresh spinner, but only if the fragment's
 * requestFailed flag is still false when it runs.
 */
package uz.asdgroup.spot.controllers.fragments;

class RequestListRefreshStarter implements Runnable {
    final RequestListFragment fragment;

    RequestListRefreshStarter(RequestListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!fragment.requestFailed)
            fragment.swipeRefreshLayout.setRefreshing(true);
    }
}

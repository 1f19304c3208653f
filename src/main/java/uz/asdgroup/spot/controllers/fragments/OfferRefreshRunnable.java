package uz.asdgroup.spot.controllers.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Turns the refresh spinner on only if the fragment's request has not failed. requestFailed is read
 * when the runnable runs, not when it is posted.
 */
class OfferRefreshRunnable implements Runnable {

	final OfferFragment fragment;
	final SwipeRefreshLayout layout;

	OfferRefreshRunnable(OfferFragment fragment, SwipeRefreshLayout layout) {
		this.fragment = fragment;
		this.layout = layout;
	}

	@Override
	public void run() {
		if (!fragment.requestFailed)
			layout.setRefreshing(true);
	}
}

package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import uz.asdgroup.spot.utils.ImageUtils;

/**
 * Each click passes the stored path and the fragment's current activity to ImageUtils.openImage.
 * This listener is not debounced.
 */
class OfferAddImageOpenListener implements View.OnClickListener {

	final OfferAddFragment fragment;
	final String path;

	OfferAddImageOpenListener(OfferAddFragment fragment, String path) {
		this.fragment = fragment;
		this.path = path;
	}

	@Override
	public void onClick(View v) {
		ImageUtils.openImage(fragment.getActivity(), path);
	}
}

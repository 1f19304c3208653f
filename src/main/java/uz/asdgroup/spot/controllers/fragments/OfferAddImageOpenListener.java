package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import uz.asdgroup.spot.utils.ImageUtils;

/**
 * Each click passes the stored text and the fragment's current activity to ImageUtils.openImage.
 * This listener is not debounced.
 */
class OfferAddImageOpenListener implements View.OnClickListener {

	final OfferAddFragment fragment;
	final String text;

	OfferAddImageOpenListener(OfferAddFragment fragment, String text) {
		this.fragment = fragment;
		this.text = text;
	}

	@Override
	public void onClick(View v) {
		ImageUtils.openImage(fragment.getActivity(), text);
	}
}

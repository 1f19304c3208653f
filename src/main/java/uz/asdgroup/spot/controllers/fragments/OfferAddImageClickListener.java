/*
 * Sends debounced clicks to OfferAddFragment.selectImage with the clicked view; the debouncing
 * comes from ButterKnife's DebouncingOnClickListener, which drops repeat clicks in quick
 * succession.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class OfferAddImageClickListener extends DebouncingOnClickListener {

	final OfferAddFragment$$ViewBinder binder;
	final OfferAddFragment fragment;

	OfferAddImageClickListener(OfferAddFragment$$ViewBinder binder, OfferAddFragment fragment) {
		this.binder = binder;
		this.fragment = fragment;
	}

	@Override
	public void doClick(View view) {
		fragment.selectImage(view);
	}
}

/*
 * Calls OfferAddFragment.selectCategories with the clicked view on each click that ButterKnife's
 * DebouncingOnClickListener lets through, so quick repeat taps are dropped.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class OfferAddCategoriesClickListener extends DebouncingOnClickListener {

	final OfferAddFragment$$ViewBinder binder;
	final OfferAddFragment fragment;

	OfferAddCategoriesClickListener(OfferAddFragment$$ViewBinder binder, OfferAddFragment fragment) {
		this.binder = binder;
		this.fragment = fragment;
	}

	@Override
	public void doClick(View view) {
		fragment.selectCategories(view);
	}
}

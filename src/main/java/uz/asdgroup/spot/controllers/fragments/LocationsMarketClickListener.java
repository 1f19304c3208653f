/*
 * Forwards each click, with the clicked view, to LocationsFragment.onClick, which also receives
 * the city and district clicks; ButterKnife's debouncing base class drops quick repeats.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class LocationsMarketClickListener extends DebouncingOnClickListener {

	final LocationsFragment$$ViewBinder binder;
	final LocationsFragment fragment;

	LocationsMarketClickListener(LocationsFragment$$ViewBinder binder, LocationsFragment fragment) {
		this.binder = binder;
		this.fragment = fragment;
	}

	@Override
	public void doClick(View view) {
		fragment.onClick(view);
	}
}

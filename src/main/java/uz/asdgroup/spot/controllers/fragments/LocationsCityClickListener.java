/*
 * Sends clicks, debounced by ButterKnife's DebouncingOnClickListener, to LocationsFragment.onClick
 * with the clicked view; the district and market listeners call the same method.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class LocationsCityClickListener extends DebouncingOnClickListener {

	final LocationsFragment$$ViewBinder binder;
	final LocationsFragment fragment;

	LocationsCityClickListener(LocationsFragment$$ViewBinder binder, LocationsFragment fragment) {
		this.binder = binder;
		this.fragment = fragment;
	}

	@Override
	public void doClick(View view) {
		fragment.onClick(view);
	}
}

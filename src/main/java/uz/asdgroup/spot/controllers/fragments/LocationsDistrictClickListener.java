/*
 * Passes each click on its bound view to LocationsFragment.onClick, the same method the city and
 * market listeners use; rapid repeat clicks are filtered by DebouncingOnClickListener.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class LocationsDistrictClickListener extends DebouncingOnClickListener {

	final LocationsFragment$$ViewBinder binder;
	final LocationsFragment fragment;

	LocationsDistrictClickListener(LocationsFragment$$ViewBinder binder, LocationsFragment fragment) {
		this.binder = binder;
		this.fragment = fragment;
	}

	@Override
	public void doClick(View view) {
		fragment.onClick(view);
	}
}

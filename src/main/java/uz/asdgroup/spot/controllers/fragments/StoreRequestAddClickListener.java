/*
 * ButterKnife debouncing click listener that forwards clicks on the add control to
 * StoreRequestListFragment.onRequestAdd, passing along the clicked view.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class StoreRequestAddClickListener extends DebouncingOnClickListener {
    final StoreRequestListFragment$$ViewBinder binder;

    final StoreRequestListFragment fragment;

    StoreRequestAddClickListener(StoreRequestListFragment$$ViewBinder binder, StoreRequestListFragment fragment) {
        this.binder = binder;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.onRequestAdd(view);
    }
}

/*
 * ButterKnife debouncing click listener for the name item. It routes to the shared
 * SettingsFragment.onItemClick, which separates items by the clicked view.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SettingsNameClickListener extends DebouncingOnClickListener {
    final SettingsFragment$$ViewBinder binder;

    final SettingsFragment fragment;

    SettingsNameClickListener(SettingsFragment$$ViewBinder binder, SettingsFragment fragment) {
        this.binder = binder;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.onItemClick(view);
    }
}

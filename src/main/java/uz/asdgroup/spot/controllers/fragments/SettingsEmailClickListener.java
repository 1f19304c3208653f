/*
 * ButterKnife debouncing click listener for the email item, which forwards to the shared
 * SettingsFragment.onItemClick; that handler identifies the item by the view passed in.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SettingsEmailClickListener extends DebouncingOnClickListener {
    final SettingsFragment$$ViewBinder binder;

    final SettingsFragment fragment;

    SettingsEmailClickListener(SettingsFragment$$ViewBinder binder, SettingsFragment fragment) {
        this.binder = binder;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.onItemClick(view);
    }
}

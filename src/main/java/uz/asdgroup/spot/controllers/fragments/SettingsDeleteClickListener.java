/*
 * ButterKnife debouncing click listener for the delete item, which forwards to
 * SettingsFragment.onItemClick; that method must tell items apart by the view it receives.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SettingsDeleteClickListener extends DebouncingOnClickListener {
    final SettingsFragment$$ViewBinder binder;

    final SettingsFragment fragment;

    SettingsDeleteClickListener(SettingsFragment$$ViewBinder binder, SettingsFragment fragment) {
        this.binder = binder;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.onItemClick(view);
    }
}

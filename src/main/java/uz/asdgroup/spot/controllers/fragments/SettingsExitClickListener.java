/*
 * ButterKnife debouncing click listener for the exit item. It calls the shared
 * SettingsFragment.onItemClick, which must identify the item by the clicked view.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SettingsExitClickListener extends DebouncingOnClickListener {
    final SettingsFragment$$ViewBinder binder;

    final SettingsFragment fragment;

    SettingsExitClickListener(SettingsFragment$$ViewBinder binder, SettingsFragment fragment) {
        this.binder = binder;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.onItemClick(view);
    }
}

/*
 * ButterKnife debouncing click listener for the language item. It forwards to
 * SettingsFragment.onItemClick, which separates items by the view it is given.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SettingsLangClickListener extends DebouncingOnClickListener {
    final SettingsFragment$$ViewBinder binder;

    final SettingsFragment fragment;

    SettingsLangClickListener(SettingsFragment$$ViewBinder binder, SettingsFragment fragment) {
        this.binder = binder;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.onItemClick(view);
    }
}

/*
 * ButterKnife debouncing click listener that passes clicks on the store-edit item directly to
 * SettingsFragment.storeEdit rather than through the shared onItemClick handler.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class SettingsStoreEditClickListener extends DebouncingOnClickListener {
    final SettingsFragment$$ViewBinder binder;

    final SettingsFragment fragment;

    SettingsStoreEditClickListener(SettingsFragment$$ViewBinder binder, SettingsFragment fragment) {
        this.binder = binder;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.storeEdit(view);
    }
}

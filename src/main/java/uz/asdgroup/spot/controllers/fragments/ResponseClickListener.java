/*
 * ButterKnife click listener that forwards clicks to ResponseFragment.onClick; its debouncing base
 * class ignores repeat clicks until its posted reset has run.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ResponseClickListener extends DebouncingOnClickListener {
    final ResponseFragment$$ViewBinder binder;

    final ResponseFragment fragment;

    ResponseClickListener(ResponseFragment$$ViewBinder binder, ResponseFragment fragment) {
        this.binder = binder;
        this.fragment = fragment;
    }

    @Override
    public void doClick(View view) {
        fragment.onClick(view);
    }
}

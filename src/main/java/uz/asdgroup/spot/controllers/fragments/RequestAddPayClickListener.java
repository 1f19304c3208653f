/*
 * Hands clicks on to RequestAddFragment.onClick unchanged; the ButterKnife debouncing base invokes
 * doClick and skips further clicks until its posted re-enable has run.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class RequestAddPayClickListener extends DebouncingOnClickListener {


    final RequestAddFragment$$ViewBinder binder;
    final RequestAddFragment fragment;


    RequestAddPayClickListener(RequestAddFragment$$ViewBinder binder, RequestAddFragment target) {
        this.binder = binder;
        this.fragment = target;
    }

    @Override
    public void doClick(View v) {
        fragment.onClick(v);
    }
}

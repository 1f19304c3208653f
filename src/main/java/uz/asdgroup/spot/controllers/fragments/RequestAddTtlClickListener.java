/*
 * Relays clicks to RequestAddFragment.onClick with the same view; the DebouncingOnClickListener
 * base from ButterKnife calls doClick and discards clicks repeated before re-enabling.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class RequestAddTtlClickListener extends DebouncingOnClickListener {


    final RequestAddFragment$$ViewBinder binder;
    final RequestAddFragment fragment;


    RequestAddTtlClickListener(RequestAddFragment$$ViewBinder binder, RequestAddFragment target) {
        this.binder = binder;
        this.fragment = target;
    }

    @Override
    public void doClick(View v) {
        fragment.onClick(v);
    }
}

/*
 * Forwards clicks to RequestAddFragment.onClick with the clicked view; the ButterKnife
 * DebouncingOnClickListener base calls doClick and ignores repeat clicks arriving before it
 * re-enables.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class RequestAddImageClickListener extends DebouncingOnClickListener {


    final RequestAddFragment$$ViewBinder binder;
    final RequestAddFragment fragment;


    RequestAddImageClickListener(RequestAddFragment$$ViewBinder binder, RequestAddFragment target) {
        this.binder = binder;
        this.fragment = target;
    }

    @Override
    public void doClick(View v) {
        fragment.onClick(v);
    }
}

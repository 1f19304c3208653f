/*
 * Passes each click through to RequestAddFragment.onClick; as a DebouncingOnClickListener, doClick
 * runs only when the ButterKnife base accepts the click, dropping rapid repeats.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class RequestAddLocationClickListener extends DebouncingOnClickListener {


    final RequestAddFragment$$ViewBinder binder;
    final RequestAddFragment fragment;


    RequestAddLocationClickListener(RequestAddFragment$$ViewBinder binder, RequestAddFragment target) {
        this.binder = binder;
        this.fragment = target;
    }

    @Override
    public void doClick(View v) {
        fragment.onClick(v);
    }
}

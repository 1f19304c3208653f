/*
 * Calls OfferFragment.clickUrl on each debounced click, as the URL title listener does; no view is
 * passed, so both views lead to the same action.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class OfferUrlClickListener extends DebouncingOnClickListener {
  final OfferFragment$$ViewBinder binder;
  final OfferFragment target;

  OfferUrlClickListener(OfferFragment$$ViewBinder binder, OfferFragment target) {
    this.binder = binder;
    this.target = target;
  }

  @Override
  public void doClick(View view) {
    target.clickUrl();
  }
}

/*
 * Forwards debounced clicks and the clicked view to OfferFragment.onPhoneClick, which it shares
 * with the phone and district listeners; ButterKnife's base class drops rapid repeat clicks.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class OfferStoreNameClickListener extends DebouncingOnClickListener {
  final OfferFragment$$ViewBinder binder;
  final OfferFragment target;

  OfferStoreNameClickListener(OfferFragment$$ViewBinder binder, OfferFragment target) {
    this.binder = binder;
    this.target = target;
  }

  @Override
  public void doClick(View view) {
    target.onPhoneClick(view);
  }
}

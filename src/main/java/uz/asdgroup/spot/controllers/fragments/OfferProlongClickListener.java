/*
 * Calls OfferFragment.prolongOffer, with no arguments, for each click that ButterKnife's
 * DebouncingOnClickListener does not drop, since it filters taps arriving in quick succession.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class OfferProlongClickListener extends DebouncingOnClickListener {
  final OfferFragment$$ViewBinder binder;
  final OfferFragment target;

  OfferProlongClickListener(OfferFragment$$ViewBinder binder, OfferFragment target) {
    this.binder = binder;
    this.target = target;
  }

  @Override
  public void doClick(View view) {
    target.prolongOffer();
  }
}

/*
 * Hands each click that ButterKnife's DebouncingOnClickListener lets through to
 * OfferFragment.onPhoneClick with the clicked view; the district and store name listeners call it
 * too.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class OfferPhoneClickListener extends DebouncingOnClickListener {
  final OfferFragment$$ViewBinder binder;
  final OfferFragment target;

  OfferPhoneClickListener(OfferFragment$$ViewBinder binder, OfferFragment target) {
    this.binder = binder;
    this.target = target;
  }

  @Override
  public void doClick(View view) {
    target.onPhoneClick(view);
  }
}

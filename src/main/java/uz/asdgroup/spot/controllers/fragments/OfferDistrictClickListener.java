/*
 * Sends debounced clicks, with the clicked view, to OfferFragment.onPhoneClick, the same method
 * the phone and store name listeners call; ButterKnife drops quick repeats.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class OfferDistrictClickListener extends DebouncingOnClickListener {
  final OfferFragment$$ViewBinder binder;
  final OfferFragment target;

  OfferDistrictClickListener(OfferFragment$$ViewBinder binder, OfferFragment target) {
    this.binder = binder;
    this.target = target;
  }

  @Override
  public void doClick(View view) {
    target.onPhoneClick(view);
  }
}

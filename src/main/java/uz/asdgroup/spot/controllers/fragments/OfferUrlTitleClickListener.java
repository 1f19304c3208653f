/*
 * Triggers OfferFragment.clickUrl, the same call the URL listener makes, for each click that
 * ButterKnife's DebouncingOnClickListener does not drop as a quick repeat.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class OfferUrlTitleClickListener extends DebouncingOnClickListener {
  final OfferFragment$$ViewBinder binder;
  final OfferFragment target;

  OfferUrlTitleClickListener(OfferFragment$$ViewBinder binder, OfferFragment target) {
    this.binder = binder;
    this.target = target;
  }

  @Override
  public void doClick(View view) {
    target.clickUrl();
  }
}

/*
 * Debounced click listener for the add-offer button; each accepted click goes to
 * OffersListFragment.onAddOffer, and the view binder is kept alongside the fragment.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class AddOfferClickListener extends DebouncingOnClickListener {
  final OffersListFragment$$ViewBinder binder;
  final OffersListFragment fragment;

  AddOfferClickListener(OffersListFragment$$ViewBinder binder,
      OffersListFragment fragment) {
    this.binder = binder;
    this.fragment = fragment;
  }

  @Override
  public void doClick(View view) {
    fragment.onAddOffer(view);
  }
}

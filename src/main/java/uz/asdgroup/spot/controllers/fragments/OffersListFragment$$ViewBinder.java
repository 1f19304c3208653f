/*
 * Connects the views of an OffersListFragment layout to that fragment's fields using ButterKnife.
 * bind looks up each required view by id and casts it into its field. It also gives the add-offer
 * view a click listener that forwards to onAddOffer. unbind sets the same five fields back to
 * null, so the target no longer holds these views.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import uz.asdgroup.spot.R;

public class OffersListFragment$$ViewBinder<T extends uz.asdgroup.spot.controllers.fragments.OffersListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView throws when the id is absent from source, so every one of
    // these five ids must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.refresh, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.refresh, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.add_offer, "field 'addOffer' and method 'onAddOffer'");
    target.addOffer = finder.castView(view, R.id.add_offer, "field 'addOffer'");
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap calls onAddOffer once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.onAddOffer(v);
        }
      });
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.error, "field 'error'");
    target.error = finder.castView(view, R.id.error, "field 'error'");
  }

  @Override
  public void unbind(T target) {
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.addOffer = null;
    target.progressBar = null;
    target.error = null;
  }
}

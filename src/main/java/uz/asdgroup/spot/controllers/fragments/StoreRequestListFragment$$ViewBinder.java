/*
 * Finds each view the requests fragment needs by id in source, casts it and stores it in the
 * matching target field, then attaches a click listener to the add button; unbind clears those
 * same five fields.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.ButterKnife;

import uz.asdgroup.spot.R;

public class StoreRequestListFragment$$ViewBinder<T extends uz.asdgroup.spot.controllers.fragments.StoreRequestListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the failure raised when source has no view with this id.
    view = finder.findRequiredView(source, R.id.error, "field 'error'");
    target.error = finder.castView(view, R.id.error, "field 'error'");
    view = finder.findRequiredView(source, R.id.placeholder, "field 'placeholder'");
    target.placeholder = finder.castView(view, R.id.placeholder, "field 'placeholder'");
    view = finder.findRequiredView(source, R.id.refresh, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.refresh, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    target.list = finder.castView(view, R.id.list, "field 'list'");
    view = finder.findRequiredView(source, R.id.add_request, "field 'addRequest' and method 'onRequestAdd'");
    target.addRequest = finder.castView(view, R.id.add_request, "field 'addRequest'");
    // The listener is built from both this binder and the target, so a click can reach the
    // fragment.
    view.setOnClickListener(
      new StoreRequestAddClickListener(this, target)
    );
  }

  /**
   * Nulls only the fields that bind filled.
   */
  @Override public void unbind(T target) {
    target.error = null;
    target.placeholder = null;
    target.swipeRefreshLayout = null;
    target.list = null;
    target.addRequest = null;
  }
}

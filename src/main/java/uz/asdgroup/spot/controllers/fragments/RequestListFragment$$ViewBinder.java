/*
 * Binds the request list screen's five views by id into the target's fields: error, placeholder,
 * the swipe refresh layout, the add button and the list. No listeners are attached here. unbind
 * nulls each field so the target keeps no views after its layout goes.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.ButterKnife;

import uz.asdgroup.spot.R;

public class RequestListFragment$$ViewBinder<T extends RequestListFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.error, "field 'error'");
        target.error = finder.castView(view, R.id.error, "field 'error'");
        view = finder.findRequiredView(source, R.id.placeholder, "field 'placeholder'");
        target.placeholder = finder.castView(view, R.id.placeholder, "field 'placeholder'");
        // Here the field name differs from the id, so the failure text names swipeRefreshLayout
        // while the lookup uses R.id.refresh; add_request maps to addRequest in the same way.
        view = finder.findRequiredView(source, R.id.refresh, "field 'swipeRefreshLayout'");
        target.swipeRefreshLayout = finder.castView(view, R.id.refresh, "field 'swipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.add_request, "field 'addRequest'");
        target.addRequest = finder.castView(view, R.id.add_request, "field 'addRequest'");
        view = finder.findRequiredView(source, R.id.list, "field 'list'");
        target.list = finder.castView(view, R.id.list, "field 'list'");
    }

    @Override public void unbind(T target) {
      target.error = null;
      target.placeholder = null;
      target.swipeRefreshLayout = null;
      target.addRequest = null;
      target.list = null;
    }
  }

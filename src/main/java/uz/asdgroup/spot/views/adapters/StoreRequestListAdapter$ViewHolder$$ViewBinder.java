/*
 * Butter Knife binder for StoreRequestListAdapter.ViewHolder. bind looks up each view id in source
 * and assigns it to the matching holder field; unbind clears those fields again.
 */
package uz.asdgroup.spot.views.adapters;

import android.view.View;

import butterknife.ButterKnife;

import uz.asdgroup.spot.R;

public class StoreRequestListAdapter$ViewHolder$$ViewBinder<T extends StoreRequestListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the field when an id is absent, so this must run
   * only on a layout that holds all seven ids.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item, "field 'item'");
    target.item = finder.castView(view, R.id.item, "field 'item'");
    view = finder.findRequiredView(source, R.id.status, "field 'status'");
    target.status = finder.castView(view, R.id.status, "field 'status'");
    view = finder.findRequiredView(source, R.id.category, "field 'category'");
    target.category = finder.castView(view, R.id.category, "field 'category'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.load_more, "field 'load_more'");
    target.load_more = finder.castView(view, R.id.load_more, "field 'load_more'");
    view = finder.findRequiredView(source, R.id.ic_time, "field 'ic_time'");
    target.ic_time = finder.castView(view, R.id.ic_time, "field 'ic_time'");
  }

  /**
   * Nulls every field that bind set, dropping the holder's references to those views.
   */
  @Override public void unbind(T target) {
    target.item = null;
    target.status = null;
    target.category = null;
    target.description = null;
    target.time = null;
    target.load_more = null;
    target.ic_time = null;
  }
}

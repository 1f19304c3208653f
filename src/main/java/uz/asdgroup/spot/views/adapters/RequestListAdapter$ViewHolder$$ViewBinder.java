/*
 * Binds the seven view fields of RequestListAdapter.ViewHolder, one row of the request list, to
 * the views of its layout. bind finds each required id in source, casts it to the field's type and
 * assigns it. It fails with an exception naming the field if the layout lacks the id. unbind nulls
 * all seven fields.
 */
package uz.asdgroup.spot.views.adapters;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import uz.asdgroup.spot.R;

public class RequestListAdapter$ViewHolder$$ViewBinder<T extends RequestListAdapter.ViewHolder> implements ViewBinder<T> {
  /**
   * Called through ButterKnife.bind(this, v) in the ViewHolder constructor, with the inflated row
   * as source.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item, "field 'item'");
    target.item = finder.castView(view, R.id.item, "field 'item'");
    view = finder.findRequiredView(source, R.id.count, "field 'count'");
    target.count = finder.castView(view, R.id.count, "field 'count'");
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
   * Must clear every field that bind set. A field added to the holder needs a line here and in
   * bind.
   */
  @Override public void unbind(T target) {
    target.item = null;
    target.count = null;
    target.category = null;
    target.description = null;
    target.time = null;
    target.load_more = null;
    target.ic_time = null;
  }
}

/*
 * Fills the view fields of RequestAdapter.RequestViewHolder from a request row layout and clears
 * them again. ButterKnife.bind(this, v) in the holder's constructor reaches this class by its
 * name. bind then looks up each of the eleven ids in the inflated row, casts the view to the
 * field's declared type and stores it in the holder. unbind sets the same eleven fields back to
 * null, so the two methods must cover the same fields.
 */
package uz.asdgroup.spot.views.adapters;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import uz.asdgroup.spot.R;

public class RequestAdapter$RequestViewHolder$$ViewBinder<T extends RequestAdapter.RequestViewHolder> implements ViewBinder<T> {
  /**
   * source is the row view passed to ButterKnife.bind. Every lookup is required, so a layout that
   * lacks one of these ids, or holds a view of another type than the field's, stops binding with
   * an exception whose message carries the field text given here.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.request_name, "field 'request_name'");
    target.request_name = finder.castView(view, R.id.request_name, "field 'request_name'");
    view = finder.findRequiredView(source, R.id.pay_type, "field 'pay_type'");
    target.pay_type = finder.castView(view, R.id.pay_type, "field 'pay_type'");
    view = finder.findRequiredView(source, R.id.preview_title, "field 'preview_title'");
    target.preview_title = finder.castView(view, R.id.preview_title, "field 'preview_title'");
    view = finder.findRequiredView(source, R.id.pay_type_title, "field 'pay_type_title'");
    target.pay_type_title = finder.castView(view, R.id.pay_type_title, "field 'pay_type_title'");
    view = finder.findRequiredView(source, R.id.time_remaining, "field 'time_remaining'");
    target.time_remaining = finder.castView(view, R.id.time_remaining, "field 'time_remaining'");
    view = finder.findRequiredView(source, R.id.response_title, "field 'response_title'");
    target.response_title = finder.castView(view, R.id.response_title, "field 'response_title'");
    view = finder.findRequiredView(source, R.id.store_notice, "field 'store_notice'");
    target.store_notice = finder.castView(view, R.id.store_notice, "field 'store_notice'");
    view = finder.findRequiredView(source, R.id.response_description, "field 'response_description'");
    target.response_description = finder.castView(view, R.id.response_description, "field 'response_description'");
    view = finder.findRequiredView(source, R.id.store_actions, "field 'store_actions'");
    target.store_actions = finder.castView(view, R.id.store_actions, "field 'store_actions'");
    view = finder.findRequiredView(source, R.id.preview, "field 'preview'");
    target.preview = finder.castView(view, R.id.preview, "field 'preview'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressbar'");
    target.progressbar = finder.castView(view, R.id.progressbar, "field 'progressbar'");
  }

  /**
   * Drops each view reference taken in bind. Afterwards the holder's fields are null, and any use
   * of them fails.
   */
  @Override public void unbind(T target) {
    target.request_name = null;
    target.pay_type = null;
    target.preview_title = null;
    target.pay_type_title = null;
    target.time_remaining = null;
    target.response_title = null;
    target.store_notice = null;
    target.response_description = null;
    target.store_actions = null;
    target.preview = null;
    target.progressbar = null;
  }
}

/*
 * Binds the nine view fields of RequestAdapter.ResponseViewHolder, the response row, to views in
 * its layout and releases them again. bind looks up each id in the source view, casts it to the
 * field's type and assigns it. unbind nulls the same nine fields.
 */
package uz.asdgroup.spot.views.adapters;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import uz.asdgroup.spot.R;

public class RequestAdapter$ResponseViewHolder$$ViewBinder<T extends RequestAdapter.ResponseViewHolder> implements ViewBinder<T> {
  /**
   * Every lookup is required: a missing id or a view of the wrong type ends binding with an
   * exception. phone, address and district are containers, and RequestAdapter writes text into
   * their child at index 1.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.card_view, "field 'card_view'");
    target.card_view = finder.castView(view, R.id.card_view, "field 'card_view'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.store, "field 'store'");
    target.store = finder.castView(view, R.id.store, "field 'store'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.district, "field 'district'");
    target.district = finder.castView(view, R.id.district, "field 'district'");
  }

  /**
   * Leaves the holder with no references to the row's views. A field added to bind needs a
   * matching line here.
   */
  @Override public void unbind(T target) {
    target.image = null;
    target.card_view = null;
    target.date = null;
    target.price = null;
    target.store = null;
    target.description = null;
    target.phone = null;
    target.address = null;
    target.district = null;
  }
}

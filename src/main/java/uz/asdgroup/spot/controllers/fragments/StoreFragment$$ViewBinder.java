/*
 * Wires StoreFragment's six annotated view fields to views in an inflated layout, and clears them
 * again. bind looks up each view as required by its id in source and casts it to the field's type.
 * unbind sets the same six fields back to null, so the target stops holding the views.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import uz.asdgroup.spot.R;

public class StoreFragment$$ViewBinder<T extends StoreFragment>
    implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.locations, "field 'locations'");
    target.locations = finder.castView(view, R.id.locations, "field 'locations'");
    view = finder.findRequiredView(source, R.id.pay, "field 'pay'");
    target.pay = finder.castView(view, R.id.pay, "field 'pay'");
    view = finder.findRequiredView(source, R.id.categories, "field 'categories'");
    target.categories = finder.castView(view, R.id.categories, "field 'categories'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    // The id location, not locations, goes to the address field; locations is the clickable group
    // of the location picker.
    view = finder.findRequiredView(source, R.id.location, "field 'address'");
    target.address = finder.castView(view, R.id.location, "field 'address'");
    view = finder.findRequiredView(source, R.id.phone_number, "field 'phone_number'");
    target.phone_number = finder.castView(view, R.id.phone_number, "field 'phone_number'");
  }

  @Override public void unbind(T target) {
    target.locations = null;
    target.pay = null;
    target.categories = null;
    target.name = null;
    target.address = null;
    target.phone_number = null;
  }
}

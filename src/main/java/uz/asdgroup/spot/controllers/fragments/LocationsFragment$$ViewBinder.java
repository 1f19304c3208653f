/*
 * Looks up the three location rows of a LocationsFragment in its view, stores each in the matching
 * field and sends their clicks to the fragment's onClick. findRequiredView throws when a row id is
 * missing from the layout, and the description string names the field and method in that error.
 * Each listener is a DebouncingOnClickListener, which ignores repeat clicks that arrive before the
 * previous one has been handled.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import uz.asdgroup.spot.R;

public class LocationsFragment$$ViewBinder<T extends uz.asdgroup.spot.controllers.fragments.LocationsFragment> implements ViewBinder<T> {
  @Override public void bind(Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.city, "field 'city' and method 'onClick'");
    target.city = finder.castView(view, R.id.city, "field 'city'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.district, "field 'district' and method 'onClick'");
    target.district = finder.castView(view, R.id.district, "field 'district'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.market, "field 'market' and method 'onClick'");
    target.market = finder.castView(view, R.id.market, "field 'market'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
  }

  /**
   * Only the fields are nulled. The click listeners stay on the views and still reference the
   * target.
   */
  @Override public void unbind(T target) {
    target.city = null;
    target.district = null;
    target.market = null;
  }
}

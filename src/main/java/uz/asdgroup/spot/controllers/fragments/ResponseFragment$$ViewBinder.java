/*
 * Copies ResponseFragment's price, description and image views from an inflated layout into its
 * fields and sends clicks on the image row to the fragment's onClick, while unbind clears the same
 * three fields.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import uz.asdgroup.spot.R;

public class ResponseFragment$$ViewBinder<T extends ResponseFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.image, "field 'image' and method 'onClick'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    // The debouncing listener drops rapid repeat taps before it forwards the clicked view, so one
    // burst of taps reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onClick(clickedView);
        }
      });
  }

  /**
   * Only the field references are cleared here, and the click listener stays attached to the view.
   */
  @Override public void unbind(T target) {
    target.price = null;
    target.description = null;
    target.image = null;
  }
}

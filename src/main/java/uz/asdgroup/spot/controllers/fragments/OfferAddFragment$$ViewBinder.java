/*
 * Connects the offer form's layout views to OfferAddFragment's fields and click handlers, and
 * releases them again. bind looks up each view by id in the given source through the Finder, casts
 * it into the matching field, and on four views attaches a debouncing click listener that forwards
 * the click to a fragment method. unbind clears the twelve view fields so the fragment stops
 * holding views once its layout goes away.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import uz.asdgroup.spot.R;

/**
 * The bound on T gives the binder direct access to the fragment's fields, which is why those
 * fields are package-visible rather than private.
 */
public class OfferAddFragment$$ViewBinder<T extends uz.asdgroup.spot.controllers.fragments.OfferAddFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the layout has no view with this id, and the quoted text names
    // the field in that failure message.
    view = finder.findRequiredView(source, R.id.url, "field 'url'");
    target.url = finder.castView(view, R.id.url, "field 'url'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.ttl, "field 'ttl' and method 'selectTtl'");
    target.ttl = finder.castView(view, R.id.ttl, "field 'ttl'");
    // The debouncing listener ignores a click that follows too closely after the previous one, so
    // a quick double tap does not open the TTL dialog twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.selectTtl(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ttl_title, "field 'ttl_title'");
    target.ttl_title = finder.castView(view, R.id.ttl_title, "field 'ttl_title'");
    view = finder.findRequiredView(source, R.id.intro, "field 'intro'");
    target.intro = finder.castView(view, R.id.intro, "field 'intro'");
    view = finder.findRequiredView(source, R.id.price, "field 'price'");
    target.price = finder.castView(view, R.id.price, "field 'price'");
    view = finder.findRequiredView(source, R.id.image, "field 'image' and method 'selectImage'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.selectImage(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.categories, "field 'categories' and method 'selectCategories'");
    target.categories = finder.castView(view, R.id.categories, "field 'categories'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.selectCategories(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.form_payment, "field 'form_payment'");
    target.form_payment = finder.castView(view, R.id.form_payment, "field 'form_payment'");
    view = finder.findRequiredView(source, R.id.form_add, "field 'form_add'");
    target.form_add = finder.castView(view, R.id.form_add, "field 'form_add'");
    view = finder.findRequiredView(source, R.id.balance_sum, "field 'balance_sum'");
    target.balance_sum = finder.castView(view, R.id.balance_sum, "field 'balance_sum'");
    // add_balance only gets a click listener and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.add_balance, "method 'fillBalance'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.fillBalance(p0);
        }
      });
  }

  /**
   * Only the view fields are nulled here; the listeners attached in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.url = null;
    target.title = null;
    target.description = null;
    target.ttl = null;
    target.ttl_title = null;
    target.intro = null;
    target.price = null;
    target.image = null;
    target.categories = null;
    target.form_payment = null;
    target.form_add = null;
    target.balance_sum = null;
  }
}

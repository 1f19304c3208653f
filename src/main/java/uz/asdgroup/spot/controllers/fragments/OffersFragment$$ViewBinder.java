/*
 * Connects an OffersFragment to its layout by looking up the pager, the tab strip and the offer
 * container as required views and casting each into its field. unbind nulls the same three fields.
 * A missing id makes findRequiredView throw.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import uz.asdgroup.spot.R;

public class OffersFragment$$ViewBinder<T extends OffersFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'tabsViewPager'");
    target.tabsViewPager = finder.castView(view, R.id.pager, "field 'tabsViewPager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabs'");
    target.mTabs = finder.castView(view, R.id.tabs, "field 'mTabs'");
    view = finder.findRequiredView(source, R.id.offer_container, "field 'offerContainer'");
    target.offerContainer = finder.castView(view, R.id.offer_container, "field 'offerContainer'");
  }

  @Override public void unbind(T target) {
    target.tabsViewPager = null;
    target.mTabs = null;
    target.offerContainer = null;
  }
}

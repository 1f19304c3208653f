/*
 * Connects an OfferFragment to the views of its inflated layout. bind looks up each id in source,
 * casts the view to the field's type and stores it, and sets click listeners on the store name,
 * phone, district, both URL views, the notice action and the prolong button. unbind later nulls
 * the stored fields. ButterKnife's findRequiredView throws when an id is absent, so every view
 * listed here must exist in the layout; the quoted text only labels that failure.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;

import uz.asdgroup.spot.R;

public class OfferFragment$$ViewBinder<T extends OfferFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * One view variable is reused for every lookup. Each view is found as required and cast into its
   * field, and a clickable view gets its listener on that same view before the variable is
   * reassigned.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    // store_name, phone and district are the three ids that OfferFragment routes to onPhoneClick,
    // so all three share that handler.
    view = finder.findRequiredView(source, R.id.store_name, "field 'store_name' and method 'onPhoneClick'");
    target.store_name = finder.castView(view, R.id.store_name, "field 'store_name'");
    view.setOnClickListener(
      new OfferStoreNameClickListener(this, target)
    );
    // url_title and url both lead to clickUrl in OfferFragment.
    view = finder.findRequiredView(source, R.id.url_title, "field 'url_title' and method 'clickUrl'");
    target.url_title = finder.castView(view, R.id.url_title, "field 'url_title'");
    view.setOnClickListener(
      new OfferUrlTitleClickListener(this, target)
    );
    view = finder.findRequiredView(source, R.id.url, "field 'url' and method 'clickUrl'");
    target.url = finder.castView(view, R.id.url, "field 'url'");
    view.setOnClickListener(
      new OfferUrlClickListener(this, target)
    );
    view = finder.findRequiredView(source, R.id.preview, "field 'preview'");
    target.preview = finder.castView(view, R.id.preview, "field 'preview'");
    view = finder.findRequiredView(source, R.id.phone, "field 'phone' and method 'onPhoneClick'");
    target.phone = finder.castView(view, R.id.phone, "field 'phone'");
    view.setOnClickListener(
      new OfferPhoneClickListener(this, target)
    );
    view = finder.findRequiredView(source, R.id.district, "field 'district' and method 'onPhoneClick'");
    target.district = finder.castView(view, R.id.district, "field 'district'");
    view.setOnClickListener(
      new OfferDistrictClickListener(this, target)
    );
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.error, "field 'error'");
    target.error = finder.castView(view, R.id.error, "field 'error'");
    view = finder.findRequiredView(source, R.id.notice, "field 'notice'");
    target.notice = finder.castView(view, R.id.notice, "field 'notice'");
    view = finder.findRequiredView(source, R.id.icon, "field 'noticeIco'");
    target.noticeIco = finder.castView(view, R.id.icon, "field 'noticeIco'");
    view = finder.findRequiredView(source, R.id.notice_action, "field 'noticeAction' and method 'disabledOffer'");
    target.noticeAction = finder.castView(view, R.id.notice_action, "field 'noticeAction'");
    view.setOnClickListener(
      new OfferDisableClickListener(this, target)
    );
    view = finder.findRequiredView(source, R.id.refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.refresh, "field 'refreshLayout'");
    // notice_prolong has no field in OfferFragment. It is looked up only to receive a click
    // listener, so unbind clears nothing for it.
    view = finder.findRequiredView(source, R.id.notice_prolong, "method 'prolongOffer'");
    view.setOnClickListener(
      new OfferProlongClickListener(this, target)
    );
  }

  /**
   * Clears exactly the fifteen fields set in bind. The click listeners set in bind are not removed
   * here.
   */
  @Override public void unbind(T target) {
    target.date = null;
    target.title = null;
    target.description = null;
    target.store_name = null;
    target.url_title = null;
    target.url = null;
    target.preview = null;
    target.phone = null;
    target.district = null;
    target.progressBar = null;
    target.error = null;
    target.notice = null;
    target.noticeIco = null;
    target.noticeAction = null;
    target.refreshLayout = null;
  }
}

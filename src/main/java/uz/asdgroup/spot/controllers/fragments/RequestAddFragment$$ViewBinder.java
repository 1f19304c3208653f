/*
 * Binds the add-request fragment's views. bind finds the description, ttl, pay, location and image
 * views in source and stores each in the target field of that name. It gives the last four a click
 * listener built from this binder and the target. findRequiredView fails when a view is absent,
 * and its text argument names the field in that failure. unbind nulls all five fields.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

import butterknife.ButterKnife;

import uz.asdgroup.spot.R;

public class RequestAddFragment$$ViewBinder<T extends RequestAddFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.description, "field 'description'");
        // castView returns the found view as the field's declared type, so one plain View local
        // serves every lookup.
        target.description = finder.castView(view, R.id.description, "field 'description'");
        view = finder.findRequiredView(source, R.id.ttl, "field 'ttl' and method 'onClick'");
        target.ttl = finder.castView(view, R.id.ttl, "field 'ttl'");
        view.setOnClickListener(new RequestAddTtlClickListener(this, target));
        view = finder.findRequiredView(source, R.id.pay, "field 'pay' and method 'onClick'");
        target.pay = finder.castView(view, R.id.pay, "field 'pay'");
        view.setOnClickListener(new RequestAddPayClickListener(this, target));
        view = finder.findRequiredView(source, R.id.location, "field 'location' and method 'onClick'");
        target.location = finder.castView(view, R.id.location, "field 'location'");
        view.setOnClickListener(new RequestAddLocationClickListener(this, target));
        view = finder.findRequiredView(source, R.id.image, "field 'image' and method 'onClick'");
        target.image = finder.castView(view, R.id.image, "field 'image'");
        view.setOnClickListener(new RequestAddImageClickListener(this, target));
    }

    @Override public void unbind(T target) {
      target.description = null;
      target.ttl = null;
      target.pay = null;
      target.location = null;
      target.image = null;
    }
  }

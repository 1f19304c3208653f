/*
 * Wires SettingsFragment's eight rows from an inflated layout into its fields and attaches
 * debouncing click listeners that forward the clicked view to the fragment. The name, email,
 * language, exit and delete rows share onItemClick, while the store, notifications and balance
 * rows each have their own handler. bind needs a source that contains all eight ids, since each
 * one is looked up as required. unbind nulls all eight fields.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import uz.asdgroup.spot.R;

public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    // These five rows all call onItemClick with the clicked view, so the fragment tells them apart
    // only by view id.
    view = finder.findRequiredView(source, R.id.name, "field 'name' and method 'onItemClick'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    // Each listener captures target, so clicks reach the fragment instance passed to bind.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onItemClick(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.email, "field 'email' and method 'onItemClick'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onItemClick(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.lang, "field 'lang' and method 'onItemClick'");
    target.lang = finder.castView(view, R.id.lang, "field 'lang'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onItemClick(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.exit, "field 'exit' and method 'onItemClick'");
    target.exit = finder.castView(view, R.id.exit, "field 'exit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onItemClick(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.delete, "field 'delete' and method 'onItemClick'");
    target.delete = finder.castView(view, R.id.delete, "field 'delete'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onItemClick(clickedView);
        }
      });
    // The store row goes to storeEdit, which starts the store screen for a result.
    view = finder.findRequiredView(source, R.id.store, "field 'store' and method 'storeEdit'");
    target.store = finder.castView(view, R.id.store, "field 'store'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.storeEdit(clickedView);
        }
      });
    // Notifications open their own preference screen through notificationSettings.
    view = finder.findRequiredView(source, R.id.notifications, "field 'notifications' and method 'notificationSettings'");
    target.notifications = finder.castView(view, R.id.notifications, "field 'notifications'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.notificationSettings(clickedView);
        }
      });
    // The view id is balance, while the field and the handler are both named fillBalance.
    view = finder.findRequiredView(source, R.id.balance, "field 'fillBalance' and method 'fillBalance'");
    target.fillBalance = finder.castView(view, R.id.balance, "field 'fillBalance'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.fillBalance(clickedView);
        }
      });
  }

  /**
   * Clearing the fields drops the fragment's view references, and the listeners remain on the
   * views themselves.
   */
  @Override public void unbind(T target) {
    target.name = null;
    target.email = null;
    target.lang = null;
    target.exit = null;
    target.delete = null;
    target.store = null;
    target.notifications = null;
    target.fillBalance = null;
  }
}

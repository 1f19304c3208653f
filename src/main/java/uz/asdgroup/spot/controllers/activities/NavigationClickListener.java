/*
 * Finishes the given PreferencesActivity whenever the view it is attached to is clicked, whatever
 * that view is.
 */
package uz.asdgroup.spot.controllers.activities;

import android.view.View;

class NavigationClickListener implements View.OnClickListener {

    final PreferencesActivity activity;

    NavigationClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}

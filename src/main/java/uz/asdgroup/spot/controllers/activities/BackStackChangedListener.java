/*
 * A fragment back stack listener tied to one BaseActivity, which it keeps as its only field.
 */
package uz.asdgroup.spot.controllers.activities;

import android.support.v4.app.FragmentManager;

/**
 * Registered by BaseActivity.onCreate; its callback does nothing.
 */
class BackStackChangedListener implements FragmentManager.OnBackStackChangedListener {

    final BaseActivity activity;

    BackStackChangedListener(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Back stack pushes and pops arrive here and cause no action.
     */
    @Override
    public void onBackStackChanged() {
    }

}

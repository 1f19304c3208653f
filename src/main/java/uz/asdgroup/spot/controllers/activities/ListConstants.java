package uz.asdgroup.spot.controllers.activities;

import android.support.v4.app.FragmentManager;

/**
 * Registered by BaseActivity.onCreate; its callback does nothing.
 */
class ListConstants implements FragmentManager.OnBackStackChangedListener {

    final BaseActivity activity;

    ListConstants(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
    }

}

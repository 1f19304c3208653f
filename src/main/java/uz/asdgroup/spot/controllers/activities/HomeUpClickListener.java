/*
 * Forwards a toolbar navigation click to its BaseActivity as an up press, so the back stack pops
 * or the activity finishes.
 */
package uz.asdgroup.spot.controllers.activities;

import android.view.View;

class HomeUpClickListener implements View.OnClickListener {

    final BaseActivity activity;

    HomeUpClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onHomeUpButtonClicked(false);
    }

}

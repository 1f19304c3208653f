/*
 * Finishes the BaseActivity it was built with whenever any broadcast reaches it; BaseActivity
 * registers it for the logout action.
 */
package uz.asdgroup.spot.controllers.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishReceiver extends BroadcastReceiver {

    final BaseActivity activity;

    FinishReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }

}

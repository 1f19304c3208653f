/*
 * Retry button handler for the splash error dialog: it closes the dialog and restarts the startup
 * sequence from the user request.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.content.DialogInterface;

class SplashRetryClickListener implements DialogInterface.OnClickListener {
    final SplashFragment fragment;

    SplashRetryClickListener(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.next(fragment.ACTION_USER);
    }
}

/*
 * Hides the soft keyboard on any touch and returns false, so the view still handles the event
 * itself.
 */
package uz.asdgroup.spot.utils;

import android.view.MotionEvent;
import android.view.View;

final class HideKeyboardTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        AppUtils.hideKeyboard(view);
        return false;
    }
}

package uz.asdgroup.spot.controllers.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's done action on the phone field submits the number, like the toolbar's done.
 */
class PhoneEditorActionListener implements TextView.OnEditorActionListener {

    final RegisterPhoneFragment fragment;


    PhoneEditorActionListener(RegisterPhoneFragment target) {
        this.fragment = target;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.done();
            return true;
        }
        return false;
    }
}

/*
 * Whenever the watched view gains focus, sets the RegisterPhoneFragment activity's window to keep
 * the soft keyboard shown; losing focus changes nothing, so the mode stays set.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;
import android.view.WindowManager;

class SoftInputFocusListener implements View.OnFocusChangeListener {

    final RegisterPhoneFragment fragment;


    SoftInputFocusListener(RegisterPhoneFragment target) {
        this.fragment = target;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}

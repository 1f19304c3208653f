package uz.asdgroup.spot.controllers.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's done action on the code field sends the code, like the toolbar's done.
 */
class CodeEditorActionListener implements TextView.OnEditorActionListener {

    final RegisterConfirmFragment fragment;


    CodeEditorActionListener(RegisterConfirmFragment target) {
        this.fragment = target;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.send();
            return true;
        }
        return false;
    }
}

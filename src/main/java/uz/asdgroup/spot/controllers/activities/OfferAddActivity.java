package uz.asdgroup.spot.controllers.activities;

import android.os.Bundle;

import uz.asdgroup.spot.controllers.fragments.OfferAddFragment;

/**
 * Adds an offer, or prolongs one when the extras carry offer, is_mine and is_prolong. The fragment
 * sets the result and finishes.
 */
public class OfferAddActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(0);
        setHomeUpButton();

        if (savedInstanceState == null) {
            replaceFragment(OfferAddFragment.newInstance(getIntent().getExtras()), false);
        }
    }
}

/*
 * Passes the launching intent's extras unchanged as arguments to a new OfferFragment and shows it
 * with an up button.
 */
package uz.asdgroup.spot.controllers.activities;

import android.os.Bundle;

import uz.asdgroup.spot.controllers.fragments.OfferFragment;

/**
 * Shows one offer. The extras (offer, is_mine, url) become OfferFragment's arguments.
 */
public class OfferActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(0);
        setHomeUpButton();

        // Skipped after recreation, when the restored fragment still holds its arguments.
        if (savedInstanceState == null) {
            OfferFragment fragment = new OfferFragment();
            fragment.setArguments(getIntent().getExtras());
            replaceFragment(fragment, false);
        }
    }
}

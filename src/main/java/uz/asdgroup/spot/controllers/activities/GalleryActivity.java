/*
 * Wraps ImageFragment in the shared BaseActivity screen with an up button.
 */
package uz.asdgroup.spot.controllers.activities;

import android.os.Bundle;

import uz.asdgroup.spot.controllers.fragments.ImageFragment;

/**
 * Shows the photo at the url extra, zoomable, in ImageFragment.
 */
public class GalleryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(0);
        setHomeUpButton();

        // On recreation the fragment manager restores the shown fragment, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            replaceFragment(ImageFragment.newInstance(getIntent().getStringExtra("url")), false);
        }
    }
}

package uz.asdgroup.spot.controllers.activities;

import android.os.Bundle;

import uz.asdgroup.spot.controllers.fragments.SplashFragment;

/**
 * Launcher screen that hosts SplashFragment. Its extras (create_market) become the fragment's
 * arguments, which the fragment forwards to the screen it opens.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(0);

        if (savedInstanceState == null) {
            SplashFragment fragment = new SplashFragment();
            fragment.setArguments(getIntent().getExtras());
            replaceFragment(fragment, false);
        }
    }
}

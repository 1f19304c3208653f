package uz.asdgroup.spot.controllers.activities;

import android.os.Bundle;

import uz.asdgroup.spot.controllers.fragments.InfoFragment;

/**
 * Shows one info page. The page key comes as the url extra and goes to InfoFragment as its path,
 * with the title for the toolbar and the screen name for analytics.
 */
public class InfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(0);
        setHomeUpButton();

        if (savedInstanceState == null) {
            replaceFragment(InfoFragment.newInstance(getIntent().getStringExtra("url"),
                    getIntent().getStringExtra("title"), -1,
                    getIntent().getStringExtra("screenname")), false);
        }
    }
}

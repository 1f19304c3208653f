package uz.asdgroup.spot.controllers.activities;

import android.os.Bundle;

import uz.asdgroup.spot.controllers.fragments.CategoriesFragment;

/**
 * Multi-select of the store's categories. The selectedCategories extra preselects them, and the
 * fragment returns the chosen ids under the same key.
 */
public class CategoriesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(0);
        setHomeUpButton();

        if (savedInstanceState == null) {
            CategoriesFragment fragment = new CategoriesFragment();
            fragment.setArguments(getIntent().getExtras());
            replaceFragment(fragment, false);
        }
    }
}

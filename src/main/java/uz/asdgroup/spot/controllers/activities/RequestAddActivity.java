/*
 * Starts CategoriesListActivity for a result on first creation, then builds RequestAddFragment
 * from the returned category_id; any other outcome ends the screen.
 */
package uz.asdgroup.spot.controllers.activities;

import android.content.Intent;
import android.os.Bundle;

import uz.asdgroup.spot.controllers.fragments.RequestAddFragment;

/**
 * Adds a request. The category is picked first in CategoriesListActivity; the form then opens with
 * it, and a cancelled pick closes the screen.
 */
public class RequestAddActivity extends BaseActivity {

    /**
     * Identifies the category pick's result in onActivityResult.
     */
    private static final int REQUEST_CATEGORY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(0);
        setHomeUpButton();

        // Skipped after recreation, when the pick's result still arrives.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, CategoriesListActivity.class), REQUEST_CATEGORY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CATEGORY) {
            return;
        }

        // The picker returns RESULT_OK with category_id only for a chosen leaf; backing out of it
        // gives a cancelled result and finishes this screen.
        if (resultCode == RESULT_OK && data != null) {
            Bundle arguments = new Bundle();
            arguments.putInt("category_id", data.getIntExtra("category_id", 0));
            RequestAddFragment fragment = new RequestAddFragment();
            fragment.setArguments(arguments);
            replaceFragment(fragment, false);
        } else {
            finish();
        }
    }
}

package uz.asdgroup.spot.controllers.activities;

import android.content.Intent;
import android.os.Bundle;

import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.fragments.CategoriesListFragment;
import uz.asdgroup.spot.storage.sqlite.CategoriesDB;
import uz.asdgroup.spot.utils.AppUtils;

/**
 * Picks one category level by level. A leaf is returned as category_id; any other item opens its
 * children on the back stack. Without a list extra the stored category tree is used.
 */
public class CategoriesListActivity extends BaseActivity {

    private String list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(0);
        setHomeUpButton();

        Bundle arguments = getIntent().getExtras();
        if (arguments == null) {
            arguments = new Bundle();
        }
        list = arguments.getString("list");
        if (list == null) {
            list = AppUtils.toJson(new CategoriesDB(SpotApplication.databaseHelper).get());
            arguments.putString("list", list);
        }

        if (savedInstanceState == null) {
            CategoriesListFragment fragment = new CategoriesListFragment();
            fragment.setArguments(arguments);
            replaceFragment(fragment, false);
        }
    }

    public void onChangeList(int id, boolean isLeaf) {
        if (isLeaf) {
            setResult(RESULT_OK, new Intent().putExtra("category_id", id));
            finish();
        } else {
            Bundle arguments = new Bundle();
            arguments.putString("list", list);
            arguments.putInt("parent_id", id);
            CategoriesListFragment fragment = new CategoriesListFragment();
            fragment.setArguments(arguments);
            // Each level gets its own tag, since replaceFragment does nothing for a tag in use.
            replaceFragment(fragment, true, CategoriesListFragment.class.getName() + id);
        }
    }
}

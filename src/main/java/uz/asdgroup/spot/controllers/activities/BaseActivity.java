/*
 * Base activity that sets up a toolbar, an optional navigation drawer and one fragment container,
 * R.id.container. Picking a drawer item either swaps a fragment into the container or starts
 * InfoActivity. The back key and the toolbar up button both go through onHomeUpButtonClicked. It
 * first asks the first BackPressListener fragment, then closes the drawer, pops the back stack or
 * finishes. A local logout broadcast, registered in onCreate and unregistered in onDestroy,
 * finishes the activity. A subclass must call setContent or setContentNavigation before toolbar,
 * navigationDrawer and title hold values.
 */
package uz.asdgroup.spot.controllers.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.components.navigation.DrawerItem;
import uz.asdgroup.spot.components.navigation.NavigationDrawerCallbacks;
import uz.asdgroup.spot.components.navigation.NavigationDrawerFragment;
import uz.asdgroup.spot.controllers.fragments.OffersFragment;
import uz.asdgroup.spot.controllers.fragments.RequestListFragment;
import uz.asdgroup.spot.controllers.fragments.SettingsFragment;
import uz.asdgroup.spot.controllers.fragments.StoreRequestListFragment;

public class BaseActivity extends AppCompatActivity implements NavigationDrawerCallbacks {

    public int mode = 0;
    /**
     * Set only by setContentNavigation and null otherwise, which is why most methods here check it
     * before use.
     */
    public NavigationDrawerFragment navigationDrawer;
    public Toolbar toolbar;
    private BroadcastReceiver receiver;
    public CharSequence title;

    @Override
    public void onBackPressed() {
        // Passes true so that an open drawer is closed before any back navigation happens.
        onHomeUpButtonClicked(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiver = new FinishReceiver(this);
        // Because the receiver goes through LocalBroadcastManager, only in-process broadcasts of
        // SpotApplication.logoutAction reach it, and each live BaseActivity then finishes.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(SpotApplication.logoutAction));
        getSupportFragmentManager().addOnBackStackChangedListener(new BackStackChangedListener(this));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean handled = false;

        // The main menu appears only when a drawer exists and is closed, so activities without a
        // drawer fall through to the default menu handling.
        if (navigationDrawer != null && !navigationDrawer.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.main, menu);
            handled = true;
        }

        if (!handled) {
            handled = super.onCreateOptionsMenu(menu);
        }

        return handled;
    }

    @Override
    protected void onDestroy() {
        // Unregistering drops the manager's reference to the receiver, which in turn holds this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        receiver = null;

        super.onDestroy();
    }

    public void onFragmentResult(int requestCode) {

    }

    /**
     * backClicked is true for the back key and false for the up button. Up pops one back stack
     * entry at once or finishes when the stack is empty. Back hands over to the default behaviour,
     * which pops the fragment back stack before finishing.
     */
    public void onHomeUpButtonClicked(boolean backClicked) {
        BackPressListener backPresser = null;

        // Only the first matching fragment is asked. Null entries in the list fail the instanceof
        // test and are skipped.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BackPressListener) {
                backPresser = (BackPressListener) fragment;
                break;
            }
        }

        // The first fragment that handles back presses may cancel the navigation
        if (backPresser != null && !backPresser.onBackPressed()) {
            return;
        }

        if (backClicked) {
            if (navigationDrawer != null && navigationDrawer.isDrawerOpen()) {
                navigationDrawer.closeDrawer();
            } else {
                super.onBackPressed();
            }
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // The immediate pop runs synchronously, so the top fragment is already gone when
                // this returns.
                getSupportFragmentManager().popBackStackImmediate();
            } else {
                finish();
            }
        }

    }

    /**
     * The position indexes the drawer's item list, but the item's view type picks the target. For
     * example, an item with view type 6 opens OffersFragment. Types 0 and 3 both open
     * SettingsFragment, and unlisted types do nothing. There is no null check on navigationDrawer
     * because this callback comes from the drawer itself.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        List<DrawerItem> items = navigationDrawer.getItems();
        if (items != null) {
            switch (items.get(position).getViewType()) {
                case 2:
                    replaceFragment(StoreRequestListFragment.newInstance(null), true);
                    break;
                case 1:
                    replaceFragment(RequestListFragment.newInstance(null), true);
                    break;
                case 6:
                    replaceFragment(OffersFragment.newInstance(null), true);
                    break;
                case 0:
                    replaceFragment(SettingsFragment.newInstance(), true);
                    break;
                case 3:
                    replaceFragment(SettingsFragment.newInstance(), true);
                    break;
                case 5: {
                    // InfoActivity gets a page key, a localized title and an analytics screen name
                    // as extras.
                    Intent intent = new Intent(this, InfoActivity.class);
                    intent.putExtra("url", "contacts");
                    intent.putExtra("title", getString(R.string.contacts));
                    intent.putExtra("screenname", getString(R.string.analytics_contacts));
                    startActivity(intent);
                    break;
                }
                case 4: {
                    Intent intent = new Intent(this, InfoActivity.class);
                    intent.putExtra("url", "help");
                    intent.putExtra("title", getString(R.string.help));
                    intent.putExtra("screenname", getString(R.string.analytics_help));
                    startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's home item counts as an up press; the return value still comes from
            // the superclass.
            case android.R.id.home: {
                onHomeUpButtonClicked(false);
                break;
            }
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * addToBackStack is unboxed later, so passing null throws NullPointerException.
     */
    public void replaceFragment(Fragment fragment, Boolean addToBackStack) {
        replaceFragment(fragment, addToBackStack, null);
    }

    public void replaceFragment(Fragment fragment, Boolean addToBackStack, String tag) {
        // By default the tag is the fragment's class name, so each fragment class holds at most
        // one back stack entry.
        if (TextUtils.isEmpty(tag)) {
            tag = fragment.getClass().getName();
        }

        FragmentManager manager = getSupportFragmentManager();
        // If an entry with this tag is on the back stack, the entries above it are popped and the
        // new instance is dropped. Flag 0 keeps the named entry itself. For example, with Requests
        // then Offers on the stack, asking for Requests pops Offers. If a fragment with the tag is
        // attached but not on the stack, nothing happens.
        if (!manager.popBackStackImmediate(tag, 0) && manager.findFragmentByTag(tag) == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.container, fragment, tag);
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            // The commit runs later on the main thread, and it throws IllegalStateException if
            // called after the state has been saved.
            transaction.commit();
        }
    }

    public void setContent(int layout) {
        // A layout id of zero or below selects the default layout, which must contain
        // R.id.toolbar_actionbar.
        setContentView(layout > 0 ? layout : R.layout.activity_base);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
    }

    public void setContentNavigation(int layout) {
        // The layout also needs a navigation_drawer fragment and a drawer_layout view. setUp
        // dereferences navigationDrawer, so a missing fragment throws here.
        setContentView(layout > 0 ? layout : R.layout.activity_base_navigation);
        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // The activity title is captured before the drawer setup runs.
        title = getTitle();

        navigationDrawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

    }

    public void setHomeUpButton() {
        if (navigationDrawer != null) {
            // The drawer's own indicator is replaced by a back arrow. Its click then goes to
            // HomeUpClickListener as an up press and no longer toggles the drawer.
            navigationDrawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
            navigationDrawer.getActionBarDrawerToggle().setToolbarNavigationClickListener(new HomeUpClickListener(this));
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
            bar.setDisplayHomeAsUpEnabled(true);
            // Hiding the home icon leaves only the arrow showing as the navigation button.
            bar.setDisplayShowHomeEnabled(false);
        }
    }

    public void setSwipeClose() {

    }

    public void setToolbarTitle(CharSequence title) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    public void updateDrawer() {

        if (navigationDrawer != null) {
            navigationDrawer.updateDrawerList();
        }

    }
}

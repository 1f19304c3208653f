/*
 * Hosts the navigation drawer list and passes selections on to the attached activity. onCreateView
 * builds the menu from the stored user, whose has_store flag adds a store row. It then creates the
 * adapter over a list that this fragment keeps and later refills in place. setUp must run after
 * the view exists: it connects the drawer layout and the toggle, and it opens the drawer
 * automatically until the user has opened it once. A sync at the config step rebuilds the menu and
 * shifts the highlight when the store row appears or disappears.
 */
package uz.asdgroup.spot.components.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.controllers.fragments.BaseFragment;
import uz.asdgroup.spot.managers.services.SyncService;
import uz.asdgroup.spot.managers.services.SyncStatus;
import uz.asdgroup.spot.storage.sqlite.UserDB;
import uz.asdgroup.spot.utils.DebugLog;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends BaseFragment implements NavigationDrawerCallbacks {

    /**
     * This shared preference tracks whether the user has already opened the drawer.
     */
    static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Bundle key for selectedPosition; onCreate restores it with a default of 2.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    ActionBarDrawerToggle drawerToggle;

    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private DrawerAdapter adapter;
    private List<DrawerItem> items;

    private View drawerView;
    private UserDB userDb;

    private int selectedPosition;
    public Boolean hasStore = false;

    /**
     * True after a restore; it stops setUp from opening the drawer automatically.
     */
    private boolean fromSavedState;
    /**
     * Package-visible so DrawerToggle can set it on the first opening.
     */
    boolean learnedDrawer;

    public static String readSharedSetting(Context ctx, String settingName, String defaultValue) {

        // The same private settings file is used by saveSharedSetting.
        SharedPreferences sharedPref = ctx.getSharedPreferences("my_app_settings", Context.MODE_PRIVATE);

        return sharedPref.getString(settingName, defaultValue);
    }

    /**
     * Saves a shared setting in the device.
     * @param ctx - Application Context
     * @param settingName - Name of the setting to be saved
     * @param settingValue - Value of the setting to be saved
     */
    public static void saveSharedSetting(Context ctx, String settingName, String settingValue) {

        SharedPreferences sharedPref = ctx.getSharedPreferences("my_app_settings", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(settingName, settingValue);

        editor.apply();
    }

    public void closeDrawer() {
        // Requires setUp to have run; drawerLayout is null before that and after onDetach.
        drawerLayout.closeDrawer(drawerView);
    }

    public ActionBarDrawerToggle getActionBarDrawerToggle() {

        return drawerToggle;
    }

    public List<DrawerItem> getItems() {

        return items;
    }

    /**
     * Builds a fresh list: the header at position 0, then an optional store row, then requests,
     * offers, settings, help and contacts, numbered consecutively. With a store, store is 1 and
     * contacts is 6; without one, requests is 1 and contacts is 5. View types are fixed per entry
     * (store 2, requests 1, offers 6, settings 3, help 4, contacts 5), and selectFromFragment
     * matches page ids against them.
     */
    public List<DrawerItem> getMenu(Boolean hasStore) {

        int position = 0;
        this.hasStore = hasStore;

        List<DrawerItem> list = new ArrayList<>();
        // bindHeader does not use the header's label or icon.
        list.add(new DrawerItem("Header", getMenuDrawable(R.drawable.ic_call_made_white), ItemType.HEADER.ordinal()).setAdapterPosition(position));

        if(this.hasStore) {

            list.add(new DrawerItem(getString(R.string.store), getMenuDrawable(R.drawable.ic_store_white), 2)
                    .setAdapterPosition(++position));

        }

        list.add(new DrawerItem(getString(R.string.requests), getMenuDrawable(R.drawable.ic_call_made_white), 1)
                .setAdapterPosition(++position));

        list.add(new DrawerItem(getString(R.string.offers), getMenuDrawable(R.drawable.ic_stars_white), 6)
                .setAdapterPosition(++position));

        list.add(new DrawerItem(getString(R.string.settings), getMenuDrawable(R.drawable.ic_settings_white), 3)
                .setAdapterPosition(++position));

        list.add(new DrawerItem(getString(R.string.help), getMenuDrawable(R.drawable.ic_help_white), 4)
                .setAdapterPosition(++position));

        list.add(new DrawerItem(getString(R.string.contacts), getMenuDrawable(R.drawable.ic_feedback_white), 5)
                .setAdapterPosition(++position));

        return list;
    }

    public Drawable getMenuDrawable(int resId) {

        return getResources().getDrawable(resId);
    }

    public boolean isDrawerOpen() {

        return (drawerLayout != null && drawerLayout.isDrawerOpen(drawerView));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement NavigationDrawerCallbacks; otherwise attaching
            // fails with this message.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings are stored as strings, so the flag is kept as "true" or "false" and parsed with
        // Boolean.valueOf. Any other stored text reads as false.
        learnedDrawer = Boolean.valueOf( NavigationDrawerFragment.readSharedSetting(getActivity(), PREF_USER_LEARNED_DRAWER, "false") );

        if (savedInstanceState != null) {

            // The default of 2 applies only when the bundle lacks the key.
            selectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION, 2);
            fromSavedState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.navigation_drawer_fragment, container, false);

        recyclerView = (RecyclerView) mainView.findViewById(R.id.drawerList);
        userDb = new UserDB(SpotApplication.databaseHelper);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // With no stored user, the menu is built without a store row.
        items = getMenu( userDb.get() != null ? userDb.get().has_store : false );

        // The adapter shares this list object, so updateDrawerList refills it instead of replacing
        // it.
        adapter = new DrawerAdapter(items, userDb);
        // The fragment takes row clicks itself, so selectItem can record the selection, tell the
        // activity, close the drawer and move the highlight.
        adapter.setNavigationDrawerCallbacks(this);
        recyclerView.setAdapter(adapter);

        return mainView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callbacks = null;

        // Wrapped because adapter and items are null if the view was never created.
        try {
            adapter.setNavigationDrawerCallbacks(null);
            items.clear();
            recyclerView = null;
            drawerLayout = null;
            drawerToggle = null;
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

        selectItem(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // On restore, onCreate reads this back, and the mere presence of a saved bundle also stops
        // the drawer from opening automatically.
        outState.putInt(STATE_SELECTED_POSITION, selectedPosition);
    }

    @Override
    public void onSync(SyncStatus status) {
        super.onSync(status);

        // Only the config sync step rebuilds the menu.
        if(status.step == SyncService.STEP_CONFIG) {

            updateDrawerList();
        }

    }

    /**
     * Finds the adapter position of the item whose view type equals pageId; the loop keeps the
     * last match. For example, pageId 3 (settings) gives 4 with a store row and 3 without one.
     */
    public void selectFromFragment(int pageId) {

        int newPosition = -1;

        for(DrawerItem item : this.items) {

            newPosition = pageId == item.getViewType() ? item.getAdapterPosition() : newPosition;
        }

        // A result of 0 (the header) or -1 (no match) leaves the selection unchanged. Unlike
        // selectItem, this neither tells the activity nor closes the drawer.
        if(newPosition > 0) {

            selectedPosition = newPosition;
            ((DrawerAdapter) this.recyclerView.getAdapter()).selectPosition(selectedPosition);
        }
    }

    public void selectItem(int position) {
        
        // The position is the item's adapterPosition, passed to the activity unchanged.
        selectedPosition = position;

        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }

        ((DrawerAdapter) recyclerView.getAdapter()).selectPosition(position);
    }

    /**
     * fragmentId identifies the drawer view inside the activity; it must be looked up before any
     * open or close call uses drawerView.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {

        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        drawerToggle = new DrawerToggle(this, getActivity(), this.drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);

        // Opens the drawer at launch until the user has opened it once, except when the fragment
        // is being restored.
        if (!learnedDrawer && !fromSavedState) {
            this.drawerLayout.openDrawer(drawerView);
        }

        // syncState is posted so that it runs on a later pass of the UI thread, after this setup
        // finishes.
        this.drawerLayout.post(new SyncStateRunnable(this));
        // The toggle animates the indicator and, through DrawerToggle, refreshes the options menu
        // on open and close.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    public void updateDrawerList() {

        // Skipped before onCreateView and after onDetach, when recyclerView is null.
        if(recyclerView != null)
            try {

                hasStore = userDb.get() != null ? userDb.get().has_store : false;
                List<DrawerItem> temp = getMenu(hasStore);

                // Sizes are taken before clearing; their difference shows whether the store row
                // was added or removed.
                int size = items.size();
                int tempSize = temp.size();

                items.clear();
                for(DrawerItem item : temp) {
                    items.add(item);
                }
                adapter.notifyDataSetChanged();

                // A changed row count means the store row was added or removed; the highlight then
                // moves down or up one row.
                if(tempSize > size) {
                    // For example, settings highlighted at 3 moves to 4 when the store row is
                    // added.
                    adapter.incrementSelectPosition();
                } else if(tempSize < size) {
                    adapter.decrementSelectPosition();
                }

                DebugLog.info("... Sync", "Profile sync: hasStore - " + hasStore);

            } catch (Exception e) {
                e.fillInStackTrace();
            }
    }
}

/*
 * Drawer toggle that keeps the base action-bar behaviour. It also refreshes the host activity's
 * options menu whenever the drawer opens or closes, and records the drawer's first opening in
 * shared settings.
 */
package uz.asdgroup.spot.components.navigation;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

class DrawerToggle extends ActionBarDrawerToggle {

    final NavigationDrawerFragment fragment;

    DrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.fragment = fragment;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // Once the fragment is no longer added, getActivity may be null, so nothing after the base
        // call runs.
        if (!fragment.isAdded()) {
            return;
        }

        fragment.getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        if (!fragment.isAdded()) {
            return;
        }

        // The flag is checked first so the setting is written only on this fragment's first
        // opening.
        if (!fragment.learnedDrawer) {
            fragment.learnedDrawer = true;

            // Stored so that later launches stop opening the drawer automatically.
            NavigationDrawerFragment.saveSharedSetting(fragment.getActivity(), NavigationDrawerFragment.PREF_USER_LEARNED_DRAWER, "true");
        }

        fragment.getActivity().invalidateOptionsMenu();
    }
}

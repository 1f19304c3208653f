/*
 * Posted to the drawer layout to sync the toggle's indicator. It is skipped if the fragment has
 * already cleared its toggle.
 */
package uz.asdgroup.spot.components.navigation;

class SyncStateRunnable implements Runnable {

    final NavigationDrawerFragment fragment;

    SyncStateRunnable(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.drawerToggle != null) {
            fragment.drawerToggle.syncState();
        }
    }
}

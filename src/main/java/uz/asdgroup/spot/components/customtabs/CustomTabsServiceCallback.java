/*
 * Receives service events forwarded by WeakServiceConnection, with the component name dropped.
 */
package uz.asdgroup.spot.components.customtabs;

import android.support.customtabs.CustomTabsClient;

public interface CustomTabsServiceCallback {

    void onServiceConnected(CustomTabsClient customTabsClient);
    void onServiceDisconnected();
}

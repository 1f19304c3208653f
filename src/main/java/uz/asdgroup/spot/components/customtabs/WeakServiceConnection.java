/*
 * Forwards Custom Tabs service connect and disconnect events to a callback that is held only
 * through a weak reference. Once the callback has been garbage-collected, events are dropped
 * silently.
 */
package uz.asdgroup.spot.components.customtabs;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class WeakServiceConnection extends CustomTabsServiceConnection {

    /**
     * The reference is weak so that the bound service connection does not keep the callback
     * reachable.
     */
    private WeakReference<CustomTabsServiceCallback> callbackRef;

    public WeakServiceConnection(CustomTabsServiceCallback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {

        // The reference is read once into a local, so the null check and the call see the same
        // object.
        CustomTabsServiceCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onServiceConnected(customTabsClient);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        CustomTabsServiceCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onServiceDisconnected();
        }
    }
}

/*
 * Notified when the Custom Tabs service connects to or disconnects from CustomTabsHelper.
 */
package uz.asdgroup.spot.components.customtabs;

public interface CustomTabsListener {

    void onCustomTabsConnected();
    void onCustomTabsDisconnected();
}

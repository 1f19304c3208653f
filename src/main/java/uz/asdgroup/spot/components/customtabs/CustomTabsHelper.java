/*
 * Opens web pages in a Custom Tab with a toolbar colour and, on Lollipop and later, slide
 * animations. When no Custom Tabs browser is found, it falls back to a plain view intent. A
 * service binding is made with bindCustomTabsService and released with unbindCustomTabsService.
 * Connection events reach this helper through a WeakServiceConnection, which sets and clears the
 * client. The connection field marks whether a binding exists, so bind and unbind should be called
 * as a pair with the same activity.
 */
package uz.asdgroup.spot.components.customtabs;

import android.app.Activity;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.text.TextUtils;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.utils.AppUtils;

public class CustomTabsHelper implements CustomTabsServiceCallback {

    /**
     * Set when the service connects, and cleared on disconnect or unbind.
     */
    private CustomTabsClient client;
    private CustomTabsSession session;
    private CustomTabsServiceConnection connection;
    private CustomTabsListener listener;

    /**
     * Opens the URI in a Custom Tab, or hands it to the fallback opener
     * when no browser supporting Custom Tabs is found.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent intent, Uri uri, UriOpener uriOpener) {
        String packageName = CustomTabsPackageHelper.getPackageNameToUse(activity);

        //No browser supporting Custom Tabs is installed, so fall back to the given opener
        if (packageName == null) {
            if (uriOpener != null) {
                uriOpener.openUri(activity, uri);
            }
        } else {
            // Pinning the package limits the launch to the browser picked above.
            intent.intent.setPackage(packageName);
            intent.launchUrl(activity, uri);
        }
    }

    public void bindCustomTabsService(Activity activity) {
        // Already bound (connected or waiting for the service), so binding again is skipped.
        if (connection != null) return;

        String packageName = CustomTabsPackageHelper.getPackageNameToUse(activity);
        if (packageName == null) return;

        // The connection holds this helper only weakly, so a pending binding does not keep the
        // helper alive.
        connection = new WeakServiceConnection(this);
        CustomTabsClient.bindCustomTabsService(activity, packageName, connection);
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {

        this.client = client;
        // warmup(0L) asks the browser to initialise early so that the first tab opens faster.
        this.client.warmup(0L);

        if (listener != null) {
            listener.onCustomTabsConnected();
        }

    }

    @Override
    public void onServiceDisconnected() {

        client = null;
        session = null;
        if (listener != null) {
            listener.onCustomTabsDisconnected();
        }

    }

    public void openCustomTab(Activity activity, String url) {
        // A null activity, or a null or empty URL, is ignored silently.
        if (activity == null || TextUtils.isEmpty(url))
            return;

        int color = SpotApplication.appContext.getResources().getColor(R.color.text_purple);
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(color);

        Uri uri = Uri.parse(url);
        // Used only when no Custom Tabs browser is found.
        UriOpener opener = new BrowserUriOpener(this);

        if (AppUtils.isLollipop()) {
            builder.setStartAnimations(activity, R.anim.slide_in_right, R.anim.slide_out_left);
            builder.setExitAnimations(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }

        openCustomTab(activity, builder.build(), uri, opener);
    }

    public void unbindCustomTabsService(Activity activity) {
        if (connection == null)
            return;

        // Clearing connection lets a later bindCustomTabsService call bind again.
        activity.unbindService(connection);
        client = null;
        session = null;
        connection = null;
    }

}

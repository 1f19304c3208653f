package uz.asdgroup.spot.components.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the browser to open Custom Tabs in: among the apps that view http links, those that also
 * offer the Custom Tabs service.
 */
class CustomTabsPackageHelper {

    static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";

    /**
     * The default browser if it offers Custom Tabs, else the first browser that does; null when
     * none does.
     */
    static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

        ResolveInfo defaultViewHandler = pm.resolveActivity(activityIntent, 0);
        String defaultPackage = defaultViewHandler != null && defaultViewHandler.activityInfo != null
                ? defaultViewHandler.activityInfo.packageName : null;

        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(activityIntent, 0)) {
            Intent serviceIntent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        if (packagesSupportingCustomTabs.isEmpty()) {
            return null;
        }
        if (defaultPackage != null && packagesSupportingCustomTabs.contains(defaultPackage)) {
            return defaultPackage;
        }
        return packagesSupportingCustomTabs.get(0);
    }
}

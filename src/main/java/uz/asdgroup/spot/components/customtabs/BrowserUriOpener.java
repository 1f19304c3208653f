/*
 * Fallback opener: it runs the inherited openUri, which does nothing, and then opens the URI with
 * a plain view intent in any app that handles it.
 */
package uz.asdgroup.spot.components.customtabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

class BrowserUriOpener extends NoOpUriOpener {

    final CustomTabsHelper helper;

    BrowserUriOpener(CustomTabsHelper helper) {
        this.helper = helper;
    }

    @Override
    public void openUri(Activity activity, Uri uri) {
        super.openUri(activity, uri);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}

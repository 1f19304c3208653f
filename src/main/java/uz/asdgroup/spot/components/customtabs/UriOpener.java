/*
 * Opens a URI from an activity when Custom Tabs are unavailable.
 */
package uz.asdgroup.spot.components.customtabs;

import android.app.Activity;
import android.net.Uri;

public interface UriOpener {

    void openUri(Activity activity, Uri uri);
}

/*
 * A UriOpener that does nothing; BrowserUriOpener extends it.
 */
package uz.asdgroup.spot.components.customtabs;

import android.app.Activity;
import android.net.Uri;

public class NoOpUriOpener implements UriOpener {

    @Override
    public void openUri(Activity activity, Uri uri) {}
}

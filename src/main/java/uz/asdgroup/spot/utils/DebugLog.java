/*
 * Writes info-level log lines only once AppUtils.initialized is true, and drops them otherwise.
 * info simply forwards to i.
 */
package uz.asdgroup.spot.utils;

import android.util.Log;

public class DebugLog {
    public static void i(String name, String description) {
        if (AppUtils.initialized) {
            Log.i(name, description);
        }
    }

    public static void info(String name, String description) {
        i(name, description);
    }
}

// Stand-in for com.google.android.gms.analytics.GoogleAnalytics: the served play-services-analytics
// AAR lacks play-services-analytics-impl. Nothing is sent anywhere; trackers keep their hits.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Makes the trackers of one app and holds the period, in seconds, their hits are said to be
 * dispatched in.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private int localDispatchPeriod = 1800;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        this.localDispatchPeriod = dispatchPeriodInSeconds;
        Log.i("GAv4", "local dispatch period: " + localDispatchPeriod + " s");
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}

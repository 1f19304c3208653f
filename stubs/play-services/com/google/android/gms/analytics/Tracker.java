// Stand-in for com.google.android.gms.analytics.Tracker: the served play-services-analytics AAR
// lacks play-services-analytics-impl. Hits are logged and kept, not sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends hits with its tracking id and current screen name added: each one is logged and the last
 * MAX_KEPT_HITS are kept, oldest first, for getSentHits.
 */
public class Tracker {

    public static final int MAX_KEPT_HITS = 100;

    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    /** Nothing is reported or collected here, so the three switches below change nothing. */
    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        sentHits.add(Collections.unmodifiableMap(hit));
        if (sentHits.size() > MAX_KEPT_HITS) {
            sentHits.remove(0);
        }
        Log.i("GAv4", "hit: " + hit);
    }

    /**
     * The kept hits, oldest first (for tests).
     */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }
}

// Stand-in for com.google.android.gms.analytics.HitBuilders: the served play-services-analytics AAR
// lacks play-services-analytics-impl.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds hit parameter maps with the keys of the measurement protocol.
 */
public class HitBuilders {

    /**
     * A screen view hit ("&t" = "screenview") with its custom dimensions ("&cd" + index).
     */
    public static class ScreenViewBuilder {

        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder() {
            params.put("&t", "screenview");
        }

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            params.put("&cd" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}

// Stand-in for Google Analytics' hit builders (com.google.android.gms.analytics, not served): each
// builds the hit's parameter map that Tracker.send takes.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * The stub keys its maps by plain names such as hitType and category, where the library uses
     * measurement-protocol parameter names.
     */
    static final String KEY_HIT_TYPE = "hitType";
    static final String KEY_SCREEN_NAME = "screenName";

    public static class EventBuilder {

        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put(KEY_HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("label", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> params = new HashMap<>();
            params.put(KEY_HIT_TYPE, "screenview");
            return params;
        }
    }
}

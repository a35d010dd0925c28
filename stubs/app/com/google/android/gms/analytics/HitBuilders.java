// Stand-in for Google Analytics' hit builders (a tracking service, not served here), with the
// builder members under the names the app calls them by.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        /** Sets the event category. */
        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        /** Sets the event action. */
        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}

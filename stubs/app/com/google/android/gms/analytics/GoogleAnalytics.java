// Stand-in for Google Analytics (a tracking service, not served here): trackers keep hits in the log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}

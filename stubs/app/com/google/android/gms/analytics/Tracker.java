// Stand-in for Google Analytics' Tracker (a tracking service, not served here): each hit goes to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> params) {
        Log.i("Analytics", "hit " + params);
    }
}

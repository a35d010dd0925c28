// Stand-in for Crashlytics (a crash-report service, not served here): reports go to the log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }

    /** Logs a message with a priority and tag. */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, TAG, tag + ": " + msg);
    }
}

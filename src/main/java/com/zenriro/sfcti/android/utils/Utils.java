package com.zenriro.sfcti.android.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

/**
 * Debug descriptions of intents and bundles, and app file paths.
 */
public final class Utils {

    /**
     * Example: "{number=123, command=start_call}", or "null".
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    /**
     * The intent's own description followed by its extras.
     */
    public static String intentToString(Intent intent) {
        return intent == null ? "null" : intent + " extras=" + bundleToString(intent.getExtras());
    }

    /**
     * Only the action, data and extras of the intent.
     */
    public static String describeIntent(Intent intent) {
        return intent == null ? "null" : "action=" + intent.getAction() + " data=" + intent.getDataString()
                + " extras=" + bundleToString(intent.getExtras());
    }

    /**
     * Absolute path of the named file in the app's external files directory, or in its internal
     * files directory when external storage is not available.
     */
    public static String getExternalFilePath(Context context, String name) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, name).getAbsolutePath();
    }
}

// Stand-in for Fabric (a crash-report service, not served here): with() records that it was set up,
// isInitialized() tells whether it was.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static volatile boolean initialized;

    public static void with(Context context, Kit... kits) {
        initialized = true;
    }

    /** Whether with() has run. */
    public static boolean isInitialized() {
        return initialized;
    }
}

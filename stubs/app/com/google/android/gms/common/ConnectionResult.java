// Stand-in for Google Play Services' ConnectionResult (a program of the device, not served here).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}

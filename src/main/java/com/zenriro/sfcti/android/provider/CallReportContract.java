/*
 * Holds the single content URI through which the call report provider is reached.
 */
package com.zenriro.sfcti.android.provider;

import android.net.Uri;

public final class CallReportContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.phondeck.sfcti.call_reports");
}

/*
 * Holds the single content URI through which the error log provider is reached.
 */
package com.zenriro.sfcti.android.provider;

import android.net.Uri;

public final class ErrorLogContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.phondeck.sfcti.error_log");
}

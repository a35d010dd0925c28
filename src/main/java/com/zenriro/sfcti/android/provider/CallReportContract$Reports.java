/*
 * Exposes the call report content URI, under two names, together with the BaseColumns _id column
 * name.
 */
package com.zenriro.sfcti.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface CallReportContract$Reports extends BaseColumns {
    Uri CONTENT_URI = CallReportContract.CONTENT_URI;
    Uri contentUri = CONTENT_URI;
}

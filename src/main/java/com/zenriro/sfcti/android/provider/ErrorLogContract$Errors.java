/*
 * Exposes the error log content URI together with the BaseColumns _id column name.
 */
package com.zenriro.sfcti.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public interface ErrorLogContract$Errors extends BaseColumns {
    Uri CONTENT_URI = ErrorLogContract.CONTENT_URI;
}

/*
 * Holds the one content URI constant for the ubersync authority.
 */
package com.zenriro.sfcti.android.ubersync;

import android.net.Uri;

public final class UberSyncContract {

    public static final Uri CONTENT_URI = Uri.parse("content://com.zenriro.ubersync");

}

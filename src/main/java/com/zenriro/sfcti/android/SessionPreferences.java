/*
 * Returns the app-private "SessionPreferences" shared-preferences file. getEditor hands out a new
 * editor on each call, and its changes persist only once the caller commits or applies them.
 */
package com.zenriro.sfcti.android;

import android.content.Context;
import android.content.SharedPreferences;

public final class SessionPreferences {

    /**
     * Context.MODE_PRIVATE makes the file readable only by this app.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("SessionPreferences", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }
}

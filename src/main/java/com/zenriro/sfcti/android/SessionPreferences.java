package com.zenriro.sfcti.android;

import android.content.Context;
import android.content.SharedPreferences;

public final class SessionPreferences {

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("SessionPreferences", 0);
    }

    /**
     * Each call returns a new editor; changes persist only after the caller applies or commits it.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }
}

/*
 * Gives the app one place to create alert dialog builders tied to an activity.
 */
package com.zenriro.sfcti.android.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * UI helpers.
 */
public final class UiUtils {

    public static AlertDialog.Builder createDialogBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }
}

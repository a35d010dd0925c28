/*
 * Lets the fragment in the content frame consume back presses; returning true stops MainActivity's
 * default back handling.
 */
package com.zenriro.sfcti.android.ui.activity;

public interface MainActivity$OnBackPressedListener {
   boolean handleBackPressed();
}

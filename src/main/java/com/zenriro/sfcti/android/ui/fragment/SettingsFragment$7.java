package com.zenriro.sfcti.android.ui.fragment;

import android.content.DialogInterface;
import android.widget.TextView;

/**
 * Reset in the email editor saves an empty template, so the row shows its hint again.
 */
class SettingsFragment$7 implements DialogInterface.OnClickListener
{
  SettingsFragment$7( SettingsFragment fragment, TextView emailTextsTextView ) {
    this.fragment = fragment;
    this.emailTextsTextView = emailTextsTextView;
  }

  public void onClick( DialogInterface dialog, int which )
  {
    fragment.saveTemplate(emailTextsTextView, "", false);
  }

  final SettingsFragment fragment;
  final TextView emailTextsTextView;
}

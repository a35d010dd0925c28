package com.zenriro.sfcti.android.ui.fragment;

import android.content.DialogInterface;
import android.widget.TextView;

/**
 * Reset in the SMS editor saves an empty template, so the row shows its hint again.
 */
class SettingsFragment$4 implements DialogInterface.OnClickListener
{
  SettingsFragment$4( SettingsFragment fragment, TextView smsTextsTextView ) {
    this.fragment = fragment;
    this.smsTextsTextView = smsTextsTextView;
  }

  public void onClick( DialogInterface dialog, int which )
  {
    fragment.saveTemplate(smsTextsTextView, "", true);
  }

  final SettingsFragment fragment;
  final TextView smsTextsTextView;
}

package com.zenriro.sfcti.android.ui.fragment;

import android.content.DialogInterface;

/**
 * Cancel in the SMS editor does nothing, so the saved template stays.
 */
class SettingsFragment$3 implements DialogInterface.OnClickListener
{
  SettingsFragment$3( SettingsFragment fragment ) {
    this.fragment = fragment;
  }

  public void onClick( DialogInterface dialog, int which )
  {
  }

  final SettingsFragment fragment;
}

package com.zenriro.sfcti.android.ui.fragment;

import android.content.DialogInterface;

/**
 * Cancel on the logout confirmation only logs. The dialog closes itself and nothing is changed.
 */
class SettingsFragment$1 implements DialogInterface.OnClickListener
{
  SettingsFragment$1( SettingsFragment fragment ) {
    this.fragment = fragment;
  }

  public void onClick( DialogInterface dialog, int which )
  {
    SettingsFragment.logger.debug("logoutUser alertdialog onClick negative button");
  }

  final SettingsFragment fragment;
}

package com.zenriro.sfcti.android.ui.fragment;

import android.content.DialogInterface;

/**
 * OK on the logout confirmation starts the logout.
 */
class SettingsFragment$2 implements DialogInterface.OnClickListener
{
  SettingsFragment$2( SettingsFragment fragment ) {
    this.fragment = fragment;
  }

  public void onClick( DialogInterface dialog, int which )
  {
    SettingsFragment.logger.debug("logoutUser alertdialog onClick positive button");
    fragment.performLogout();
  }

  final SettingsFragment fragment;
}

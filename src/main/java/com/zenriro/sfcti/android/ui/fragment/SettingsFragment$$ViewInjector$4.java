package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * A click on the logout row opens the confirmation. Debouncing stops a double tap from opening two
 * dialogs.
 */
class SettingsFragment$$ViewInjector$4 extends DebouncingOnClickListener
{
  SettingsFragment$$ViewInjector$4( SettingsFragment$$ViewInjector injector, SettingsFragment fragment ) {
    this.injector = injector;
    this.fragment = fragment;
  }

  @Override
  public void doClick( View view )
  {
    fragment.showLogoutConfirmation();
  }

  final SettingsFragment$$ViewInjector injector;
  final SettingsFragment fragment;
}

package com.zenriro.sfcti.android.ui.fragment;

import android.widget.CompoundButton;

/**
 * Forwards every checked change. isChecked is unused because the fragment reads the switch state
 * itself.
 */
class SettingsFragment$$ViewInjector$3 implements CompoundButton.OnCheckedChangeListener
{
  SettingsFragment$$ViewInjector$3( SettingsFragment$$ViewInjector injector, SettingsFragment fragment ) {
    this.injector = injector;
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
  {
    fragment.onCallNotificationToggled();
  }

  final SettingsFragment$$ViewInjector injector;
  final SettingsFragment fragment;
}

package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * A click on the SMS template row opens the SMS editor. Debouncing stops a fast double tap from
 * opening two dialogs.
 */
class SettingsFragment$$ViewInjector$1 extends DebouncingOnClickListener
{
  SettingsFragment$$ViewInjector$1( SettingsFragment$$ViewInjector injector, SettingsFragment fragment ) {
    this.injector = injector;
    this.fragment = fragment;
  }

  @Override
  public void doClick( View view )
  {
    fragment.showSmsTemplateDialog();
  }

  final SettingsFragment$$ViewInjector injector;
  final SettingsFragment fragment;
}

package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * A click on the email template row opens the email editor. Debouncing stops a fast double tap
 * from opening two dialogs.
 */
class SettingsFragment$$ViewInjector$2 extends DebouncingOnClickListener
{
  SettingsFragment$$ViewInjector$2( SettingsFragment$$ViewInjector injector, SettingsFragment fragment ) {
    this.injector = injector;
    this.fragment = fragment;
  }

  @Override
  public void doClick( View view )
  {
    fragment.showEmailTemplateDialog();
  }

  final SettingsFragment$$ViewInjector injector;
  final SettingsFragment fragment;
}

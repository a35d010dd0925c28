/*
 * Click listener that calls logContactCall on the contact detail fragment. Its debouncing base
 * suppresses rapid repeat clicks, so one tap pushes one history screen.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class LogCallClickListener extends DebouncingOnClickListener {

  private final ContactDetailFragment target;

  LogCallClickListener(ContactDetailFragment target)
  {
    super();
    this.target = target;
  }

  @Override
  public void doClick(View view)
  {
    target.logContactCall();
  }
}

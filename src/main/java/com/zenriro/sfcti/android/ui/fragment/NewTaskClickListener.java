/*
 * Click listener that calls createNewTask on the contact detail fragment. Its debouncing base
 * suppresses rapid repeat clicks, so one tap pushes one task creation screen.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class NewTaskClickListener extends DebouncingOnClickListener {

  private final ContactDetailFragment target;

  NewTaskClickListener(ContactDetailFragment target)
  {
    super();
    this.target = target;
  }

  @Override
  public void doClick(View view)
  {
    target.createNewTask();
  }
}

package com.zenriro.sfcti.android.ui.fragment;

import android.content.DialogInterface;

/**
 * In this dialog neutral only closes and leaves the reminder untouched; negative is the button
 * that clears.
 */
class TaskDetailFragment$16
  implements DialogInterface.OnClickListener
{
  final TaskDetailFragment fragment;

  TaskDetailFragment$16(TaskDetailFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    TaskDetailFragment.logger.debug("reminderDateClick alertdialog onClick neutral button return");
  }
}

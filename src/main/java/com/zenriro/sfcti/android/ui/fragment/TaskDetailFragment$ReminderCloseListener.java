/*
 * Neutral-button handler of the reminder dialog that only logs, so the reminder time, its text and
 * the task flags stay as they were.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.content.DialogInterface;

class TaskDetailFragment$ReminderCloseListener
  implements DialogInterface.OnClickListener
{
  final TaskDetailFragment fragment;

  TaskDetailFragment$ReminderCloseListener(TaskDetailFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    TaskDetailFragment.logger.debug("reminderDateClick alertdialog onClick neutral button return");
  }
}

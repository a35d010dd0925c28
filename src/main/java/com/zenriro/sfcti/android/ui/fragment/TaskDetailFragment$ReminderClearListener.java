/*
 * Negative-button handler of the reminder dialog: it drops the reminder time, refreshes the
 * reminder text, marks the task as having no reminder set and calls toggleEditingMode.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.content.DialogInterface;

class TaskDetailFragment$ReminderClearListener
  implements DialogInterface.OnClickListener
{
  final TaskDetailFragment fragment;

  TaskDetailFragment$ReminderClearListener(TaskDetailFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    TaskDetailFragment.logger.debug("reminderDateClick alertdialog onClick negative button date=null");
    // Cleared before updateReminderText, so the refreshed text is built from the null value.
    this.fragment.reminderDateTime = null;
    this.fragment.updateReminderText();
    this.fragment.task.setReminderSet(false);
    this.fragment.toggleEditingMode();
  }
}

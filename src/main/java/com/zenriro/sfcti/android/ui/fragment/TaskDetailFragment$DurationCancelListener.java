/*
 * Handles the negative button of the task detail screen's duration dialog by writing one debug
 * line to TaskDetailFragment's logger and doing nothing else.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.content.DialogInterface;

class TaskDetailFragment$DurationCancelListener
  implements DialogInterface.OnClickListener
{
  final TaskDetailFragment fragment;

  TaskDetailFragment$DurationCancelListener(TaskDetailFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    TaskDetailFragment.logger.debug("durationTimeClick alertdialog onClick negative button return");
  }
}

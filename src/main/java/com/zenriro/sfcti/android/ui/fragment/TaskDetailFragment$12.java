package com.zenriro.sfcti.android.ui.fragment;

import android.content.DialogInterface;

/**
 * Cancel leaves durationText and durationMinutes as they were and does not toggle editing mode.
 */
class TaskDetailFragment$12
  implements DialogInterface.OnClickListener
{
  final TaskDetailFragment fragment;

  TaskDetailFragment$12(TaskDetailFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    TaskDetailFragment.logger.debug("durationTimeClick alertdialog onClick negative button return");
  }
}

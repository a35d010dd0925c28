/*
 * Negative-button handler of the delete confirmation dialog; it only logs, so the task and the
 * screen are left untouched.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.content.DialogInterface;

class TaskDetailFragment$DeleteCancelListener
  implements DialogInterface.OnClickListener
{
  final TaskDetailFragment fragment;

  TaskDetailFragment$DeleteCancelListener(TaskDetailFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    TaskDetailFragment.logger.debug("deleteTask alertdialog onClick negative button");
  }
}

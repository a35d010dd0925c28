/*
 * Neutral-button handler of the duration dialog: it empties the shown duration, sets the
 * fragment's duration to null and then calls toggleEditingMode on the fragment.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.content.DialogInterface;

class TaskDetailFragment$DurationResetListener
  implements DialogInterface.OnClickListener
{
  final TaskDetailFragment fragment;

  TaskDetailFragment$DurationResetListener(TaskDetailFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    TaskDetailFragment.logger.debug("durationTimeClick alertdialog onClick neutral button duration=null");
    this.fragment.durationText.setText("");
    this.fragment.duration = null;
    this.fragment.toggleEditingMode();
  }
}

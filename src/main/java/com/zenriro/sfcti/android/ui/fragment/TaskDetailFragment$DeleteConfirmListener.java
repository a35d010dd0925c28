/*
 * Positive-button handler of the delete dialog: after flagging the task, it cancels the task's
 * alarm and reminder notification when an alarm id exists, then pops the back stack to leave the
 * detail screen.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;

import com.zenriro.sfcti.android.data.model.v1.Entity;
import com.zenriro.sfcti.android.service.AlarmTask;
import com.zenriro.sfcti.android.ui.notification.TaskReminderNotification;

/**
 * Confirms deletion. The task is only flagged as deleted and dirty, with DIRTY_FROM_DB persistence.
 */
class TaskDetailFragment$DeleteConfirmListener
  implements DialogInterface.OnClickListener
{
  final TaskDetailFragment fragment;

  TaskDetailFragment$DeleteConfirmListener(TaskDetailFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    TaskDetailFragment.logger.debug("deleteTask alertdialog onClick positive button");
    this.fragment.task.setDeleted(true);
    this.fragment.task.setDirty(true);
    this.fragment.task.setPersistence(Entity.Persistence.DIRTY_FROM_DB);
    // Tasks without an alarm id skip cancellation; the same id keys both the alarm and the
    // notification.
    if (this.fragment.task.getAlarmId() != null)
    {
      TaskDetailFragment.logger.debug("deleteTask with alarm, cancelling alarm and notification");
      // Needs an attached fragment, since getActivity is dereferenced here.
      Context context = this.fragment.getActivity().getApplicationContext();
      AlarmTask.cancelTask(context, this.fragment.task.getAlarmId().intValue());
      TaskReminderNotification.cancel(context, this.fragment.task.getAlarmId().intValue());
    }
    // Runs last, so the task flags and the cancellations are already done when the fragment
    // leaves.
    this.fragment.getFragmentManager().popBackStack();
  }
}

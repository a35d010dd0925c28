/*
 * Reacts to each change of the status text. If the new text is one of the fragment's closed
 * statuses, it shows the bottom bar and marks the task closed; otherwise it hides the bar and
 * marks the task open. When the closed-status list is empty, only a log line is written, so the
 * bar and the task keep their last state.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class TaskDetailFragment$ClosedStatusWatcher
  implements TextWatcher
{
  final TaskDetailFragment fragment;

  TaskDetailFragment$ClosedStatusWatcher(TaskDetailFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void afterTextChanged(Editable editable)
  {
    if (!this.fragment.closedStatuses.isEmpty())
    {
      // The whole edited text is tested as one value against the list, not a prefix or part of it.
      if (this.fragment.closedStatuses.contains(editable.toString()))
      {
        TaskDetailFragment.logger.debug("onCreateView status afterTextChanged closedTaskStatusList");
        // A closed status shows the bottom bar.
        this.fragment.bottomBar.setVisibility(View.VISIBLE);
        this.fragment.task.setClosed(true);
      }
      else
      {
        TaskDetailFragment.logger.debug("onCreateView status afterTextChanged not closedTaskStatusList");
        // The bar is GONE, so it takes no layout space.
        this.fragment.bottomBar.setVisibility(View.GONE);
        this.fragment.task.setClosed(false);
      }
    }
    else {
      TaskDetailFragment.logger.debug("onCreateView status afterTextChanged closedTaskStatusList is empty!");
    }
  }
  
  /**
   * Only afterTextChanged acts; this callback and the next one do nothing.
   */
  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
  
  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
  }
}

/*
 * Clears focus from whichever view was clicked, logging the click first; no fragment state is read
 * or changed.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

class TaskDetailFragment$ClearFocusOnClick
  implements View.OnClickListener
{
  final TaskDetailFragment fragment;

  TaskDetailFragment$ClearFocusOnClick(TaskDetailFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View view)
  {
    TaskDetailFragment.logger.debug("onCreateView view.onClick");
    view.clearFocus();
  }
}

package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Listener the view injector puts on task_status_item; every click calls showStatusPicker on the
 * fragment it was built with.
 */
class TaskDetailFragment$$ViewInjector$7
  extends DebouncingOnClickListener
{
  final TaskDetailFragment$$ViewInjector injector;
  final TaskDetailFragment fragment;

  TaskDetailFragment$$ViewInjector$7(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
  {
    this.injector = injector;
    this.fragment = fragment;
  }
  
  // Debounced click on the status row
  @Override
  public void doClick(View view)
  {
    this.fragment.showStatusPicker();
  }
}

package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Listener the view injector puts on task_duration; every click calls showDurationPicker on the
 * fragment it was built with.
 */
class TaskDetailFragment$$ViewInjector$2
  extends DebouncingOnClickListener
{
  final TaskDetailFragment$$ViewInjector injector;
  final TaskDetailFragment fragment;

  TaskDetailFragment$$ViewInjector$2(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
  {
    this.injector = injector;
    this.fragment = fragment;
  }
  
  // Debounced click on the task duration
  @Override
  public void doClick(View view)
  {
    this.fragment.showDurationPicker();
  }
}

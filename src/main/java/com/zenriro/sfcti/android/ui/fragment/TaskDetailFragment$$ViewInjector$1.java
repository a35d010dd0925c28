package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Listener the view injector puts on the task type view; every click calls switchCallType on the
 * fragment it was built with.
 */
class TaskDetailFragment$$ViewInjector$1
  extends DebouncingOnClickListener
{
  final TaskDetailFragment$$ViewInjector injector;
  final TaskDetailFragment fragment;

  TaskDetailFragment$$ViewInjector$1(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
  {
    this.injector = injector;
    this.fragment = fragment;
  }
  
  // Debounced click on the task type switcher
  @Override
  public void doClick(View view)
  {
    this.fragment.switchCallType();
  }
}

package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Listener the view injector puts on task_delete_textview; every click calls confirmDeleteTask on
 * the fragment it was built with.
 */
class TaskDetailFragment$$ViewInjector$4
  extends DebouncingOnClickListener
{
  final TaskDetailFragment$$ViewInjector injector;
  final TaskDetailFragment fragment;

  TaskDetailFragment$$ViewInjector$4(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
  {
    this.injector = injector;
    this.fragment = fragment;
  }
  
  // Debounced click on the delete label
  @Override
  public void doClick(View view)
  {
    this.fragment.confirmDeleteTask();
  }
}

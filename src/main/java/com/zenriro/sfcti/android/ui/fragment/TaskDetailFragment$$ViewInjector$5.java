package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Listener the view injector puts on task_create_followup_textview; every click calls
 * createFollowupTask on the fragment it was built with.
 */
class TaskDetailFragment$$ViewInjector$5
  extends DebouncingOnClickListener
{
  final TaskDetailFragment$$ViewInjector injector;
  final TaskDetailFragment fragment;

  TaskDetailFragment$$ViewInjector$5(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
  {
    this.injector = injector;
    this.fragment = fragment;
  }
  
  // Debounced click on the follow-up label
  @Override
  public void doClick(View view)
  {
    this.fragment.createFollowupTask();
  }
}

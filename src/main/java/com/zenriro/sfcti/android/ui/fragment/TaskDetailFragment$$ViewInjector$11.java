package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Listener the view injector puts on reminder_date_item; every click calls showReminderPicker on
 * the fragment it was built with.
 */
class TaskDetailFragment$$ViewInjector$11
  extends DebouncingOnClickListener
{
  final TaskDetailFragment$$ViewInjector injector;
  final TaskDetailFragment fragment;

  TaskDetailFragment$$ViewInjector$11(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
  {
    this.injector = injector;
    this.fragment = fragment;
  }
  
  // Debounced click on the reminder date row
  @Override
  public void doClick(View view)
  {
    this.fragment.showReminderPicker();
  }
}

package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Listener the view injector puts on activity_date_layout; every click calls
 * showActivityDatePicker on the fragment it was built with.
 */
class TaskDetailFragment$$ViewInjector$10
  extends DebouncingOnClickListener
{
  final TaskDetailFragment$$ViewInjector injector;
  final TaskDetailFragment fragment;

  TaskDetailFragment$$ViewInjector$10(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
  {
    this.injector = injector;
    this.fragment = fragment;
  }
  
  // Debounced click on the activity date row
  @Override
  public void doClick(View view)
  {
    this.fragment.showActivityDatePicker();
  }
}

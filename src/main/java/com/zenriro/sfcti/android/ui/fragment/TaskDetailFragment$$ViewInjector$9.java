package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Listener the view injector puts on open_result_list_imagebutton; every click calls
 * showResultPicker on the fragment it was built with.
 */
class TaskDetailFragment$$ViewInjector$9
  extends DebouncingOnClickListener
{
  final TaskDetailFragment$$ViewInjector injector;
  final TaskDetailFragment fragment;

  TaskDetailFragment$$ViewInjector$9(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
  {
    this.injector = injector;
    this.fragment = fragment;
  }
  
  // Debounced click on the predefined result button
  @Override
  public void doClick(View view)
  {
    this.fragment.showResultPicker();
  }
}

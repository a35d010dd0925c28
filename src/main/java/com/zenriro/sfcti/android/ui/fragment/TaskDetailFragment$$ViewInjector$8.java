package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Listener the view injector puts on open_subject_list_imagebutton; every click calls
 * showSubjectPicker on the fragment it was built with.
 */
class TaskDetailFragment$$ViewInjector$8
  extends DebouncingOnClickListener
{
  final TaskDetailFragment$$ViewInjector injector;
  final TaskDetailFragment fragment;

  TaskDetailFragment$$ViewInjector$8(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
  {
    this.injector = injector;
    this.fragment = fragment;
  }
  
  // Debounced click on the predefined subject button
  @Override
  public void doClick(View view)
  {
    this.fragment.showSubjectPicker();
  }
}

package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Listener the view injector puts on contact_details_linearlayout; every click calls
 * showContactDetails on the fragment it was built with.
 */
class TaskDetailFragment$$ViewInjector$6
  extends DebouncingOnClickListener
{
  final TaskDetailFragment$$ViewInjector injector;
  final TaskDetailFragment fragment;

  TaskDetailFragment$$ViewInjector$6(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment)
  {
    this.injector = injector;
    this.fragment = fragment;
  }
  
  // Debounced click on the contact details row
  @Override
  public void doClick(View view)
  {
    this.fragment.showContactDetails();
  }
}

package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * Unlike the other listeners this one also keeps the finder, because onCallClick takes the clicked
 * view as an ImageButton instead of no argument.
 */
class TaskDetailFragment$$ViewInjector$3
  extends DebouncingOnClickListener
{
  final TaskDetailFragment$$ViewInjector injector;
  final TaskDetailFragment fragment;
  final ButterKnife.Finder finder;

  TaskDetailFragment$$ViewInjector$3(TaskDetailFragment$$ViewInjector injector, TaskDetailFragment fragment, ButterKnife.Finder finder)
  {
    this.injector = injector;
    this.fragment = fragment;
    this.finder = finder;
  }
  
  // Debounced click on the call button; the clicked view is cast to the handler's parameter type
  @Override
  public void doClick(View view)
  {
    TaskDetailFragment target = this.fragment;
    ButterKnife.Finder viewFinder = this.finder;
    target.onCallClick((ImageButton)viewFinder.castParam(view, "doClick", 0, "contactCallClick", 0));
  }
}

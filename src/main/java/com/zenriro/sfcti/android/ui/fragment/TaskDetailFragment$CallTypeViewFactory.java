/*
 * Supplies each child view a ViewSwitcher asks for: a TextView with 20sp white text, built on the
 * fragment's activity.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zenriro.sfcti.android.R;

class TaskDetailFragment$CallTypeViewFactory
  implements ViewSwitcher.ViewFactory
{
  final TaskDetailFragment fragment;

  TaskDetailFragment$CallTypeViewFactory(TaskDetailFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public View makeView()
  {
    // getActivity must be non-null, so this works only while the fragment is attached.
    TextView textView = new TextView(this.fragment.getActivity());
    textView.setTextSize(20.0F);
    textView.setTextColor(this.fragment.getResources().getColor(R.color.white));
    return textView;
  }
}

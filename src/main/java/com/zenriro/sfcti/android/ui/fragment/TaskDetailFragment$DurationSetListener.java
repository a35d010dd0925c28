/*
 * Positive-button handler of the duration dialog: it reads the two pickers it was built with,
 * shows the value as hh:mm, stores the total on the fragment and then calls toggleEditingMode.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.content.DialogInterface;
import android.widget.NumberPicker;

class TaskDetailFragment$DurationSetListener
  implements DialogInterface.OnClickListener
{
  final TaskDetailFragment fragment;
  final NumberPicker hourPicker;
  final NumberPicker minutePicker;

  TaskDetailFragment$DurationSetListener(TaskDetailFragment fragment, NumberPicker hourPicker, NumberPicker minutePicker)
  {
    this.fragment = fragment;
    this.hourPicker = hourPicker;
    this.minutePicker = minutePicker;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    TaskDetailFragment.logger.debug("durationTimeClick alertdialog onClick positive button duration={} {}", this.hourPicker.getValue(), this.minutePicker.getValue());
    this.fragment.durationText.setText(String.format("%02d:%02d", this.hourPicker.getValue(), this.minutePicker.getValue()));
    // Duration is kept in minutes
    this.fragment.duration = this.hourPicker.getValue() * 60 + this.minutePicker.getValue();
    this.fragment.toggleEditingMode();
  }
}

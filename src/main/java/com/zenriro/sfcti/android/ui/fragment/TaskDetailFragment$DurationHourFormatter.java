/*
 * Pads each hour value to two digits for a NumberPicker, for example 7 shows as "07" and 12 as
 * "12".
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.widget.NumberPicker;

class TaskDetailFragment$DurationHourFormatter
  implements NumberPicker.Formatter
{
  final TaskDetailFragment fragment;

  TaskDetailFragment$DurationHourFormatter(TaskDetailFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public String format(int value)
  {
    return String.format("%02d", value);
  };
}

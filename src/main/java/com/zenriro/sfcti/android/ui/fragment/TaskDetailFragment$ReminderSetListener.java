/*
 * Turns the reminder dialog's date, hour and quarter-hour pickers into the fragment's
 * reminderDateTime when the positive button is pressed, then refreshes the reminder text, sets the
 * task's reminder flag and toggles editing mode.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import org.joda.time.DateTime;

class TaskDetailFragment$ReminderSetListener
  implements DialogInterface.OnClickListener
{
  final TaskDetailFragment fragment;
  final DatePicker datePicker;
  final NumberPicker hourPicker;
  final NumberPicker minutePicker;

  TaskDetailFragment$ReminderSetListener(TaskDetailFragment fragment, DatePicker datePicker, NumberPicker hourPicker, NumberPicker minutePicker)
  {
    this.fragment = fragment;
    this.datePicker = datePicker;
    this.hourPicker = hourPicker;
    this.minutePicker = minutePicker;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    TaskDetailFragment.logger.debug("reminderDateClick alertdialog onClick positive button");
    // The minute picker steps in quarter hours
    this.fragment.reminderDateTime = new DateTime().withTimeAtStartOfDay().withYear(this.datePicker.getYear()).withMonthOfYear(this.datePicker.getMonth() + 1).withDayOfMonth(this.datePicker.getDayOfMonth()).withHourOfDay(this.hourPicker.getValue()).withMinuteOfHour(this.minutePicker.getValue() * 15);
    TaskDetailFragment.logger.debug("reminderDateClick alertdialog onClick positive button date={}", this.fragment.reminderDateTime);
    this.fragment.updateReminderText();
    // The reminder flag is set only after reminderDateTime and its text hold the new value.
    this.fragment.task.setReminderSet(true);
    this.fragment.toggleEditingMode();
  }
}

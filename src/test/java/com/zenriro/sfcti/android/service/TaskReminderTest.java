/*
 * Checks task reminders from the task screen to the scheduled alarm, then the notification it
 * fires and that notification's actions. A second test clears a reminder and then replays a device
 * boot. orgTask returns the id of an org task that signedInAndSynced waits for. openTask, tap,
 * dialog and press work the screen, and local and alarm read a task's local row and its scheduled
 * alarm. notifications is the system NotificationManager, and its Robolectric shadow lists what
 * was posted.
 */
package com.zenriro.sfcti.android.service;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.ui.activity.MainActivity;
import com.zenriro.sfcti.android.ui.activity.PostReminderTransparentActivity;
import com.zenriro.sfcti.android.ui.dialogs.SMSCallDialogFragment;
import com.zenriro.sfcti.android.ui.fragment.TaskAppTest;
import com.zenriro.sfcti.android.ui.fragment.TaskDetailFragment;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskReminderTest extends TaskAppTest {

    private static NotificationManager notifications() {
        return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aReminderSetInTheTaskFiresItsNotificationToOpenCallOrSnooze() throws Exception {
        String id = orgTask("My reminder", JOHN);
        signedInAndSynced(id);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        openTask(main, id);
        tap(main, R.id.reminder_date_item);
        AlertDialog dialog = dialog();
        // Tomorrow at 09:30 local time; DatePicker months start at 0, so getMonthOfYear() − 1
        // turns March (3) into 2.
        DateTime at = DateTime.now().plusDays(1).withTime(9, 30, 0, 0);
        ((DatePicker) dialog.findViewById(R.id.reminder_datePicker)).updateDate(at.getYear(), at.getMonthOfYear() - 1, at.getDayOfMonth());
        ((NumberPicker) dialog.findViewById(R.id.reminder_hour_numberpicker)).setValue(9);
        ((NumberPicker) dialog.findViewById(R.id.reminder_minute_numberpicker)).setValue(2);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        main.onBackPressed();
        assertEquals(1, (int) local(id).getAsInteger("is_reminder_set"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(id);
        // The alarm is scheduled for exactly the chosen time, in milliseconds.
        assertEquals(at.getMillis(), alarm.triggerAtTime);

        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // Firing the alarm posts a single notification titled with the task's subject.
        shadowOf(alarms).fireAlarm(alarm);
        Host.idleUntil(() -> shadowOf(notifications()).size() == 1);
        Notification reminder = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("My reminder", reminder.extras.getString(Notification.EXTRA_TITLE));

        // Tapped while the main screen shows the task grid.
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        // The tap goes to the existing main screen, which opens the task's detail, and the
        // notification is gone afterwards.
        MainActivity opened = (MainActivity) Host.open(tap, screen);
        assertTrue(shown(opened) instanceof TaskDetailFragment);
        assertEquals("My reminder", ((TextView) opened.findViewById(R.id.task_subject_edit)).getText().toString());
        assertEquals(0, shadowOf(notifications()).size());

        // actions[1] opens PostReminderTransparentActivity, which shows an SMSCallDialogFragment.
        Intent call = shadowOf(reminder.actions[1].actionIntent).getSavedIntent();
        assertEquals(PostReminderTransparentActivity.class.getName(), call.getComponent().getClassName());
        ActivityController<PostReminderTransparentActivity> choice = Robolectric.buildActivity(PostReminderTransparentActivity.class, call).setup();
        idle();
        assertTrue(choice.get().getSupportFragmentManager().getFragments().get(0) instanceof SMSCallDialogFragment);
        // Turned: the one dialog comes back and still closes the screen.
        choice.recreate();
        idle();
        // After recreation there is still just one fragment, not a restored dialog plus a new one.
        assertEquals(1, choice.get().getSupportFragmentManager().getFragments().size());
        ((SMSCallDialogFragment) choice.get().getSupportFragmentManager().getFragments().get(0)).dismiss();
        idle();
        assertTrue(choice.get().isFinishing());

        // actions[0] snoozes the reminder: the task's alarm moves to 15 minutes ahead.
        reminder.actions[0].actionIntent.send();
        idle();
        long snoozed = alarm(id).triggerAtTime - System.currentTimeMillis();
        // 15 min is 900000 ms; the lower bound of 840000 leaves a minute for time passed since the
        // snooze.
        assertTrue(snoozed > 14 * 60000 && snoozed <= 15 * 60000);
    }

    @Test
    public void aClearedReminderIsCancelledAndBootSchedulesTheFutureOnesAgain() throws Exception {
        // LocalDate prints as year-month-day, so this is tomorrow at 09:30 UTC, set on the org for
        // both tasks.
        String tomorrow = DateTime.now().plusDays(1).toLocalDate() + "T09:30:00Z";
        String kept = orgTask("My kept", JOHN, "IsReminderSet", true, "ReminderDateTime", tomorrow);
        String cleared = orgTask("My cleared", JOHN, "IsReminderSet", true, "ReminderDateTime", tomorrow);
        signedInAndSynced(kept);
        // Syncing schedules an alarm for each task that has a reminder.
        Host.idleUntil(() -> alarm(kept) != null && alarm(cleared) != null);
        long keptAt = alarm(kept).triggerAtTime;

        MainActivity main = main();
        openTask(main, cleared);
        tap(main, R.id.reminder_date_item);
        // The neutral button clears the reminder, which cancels its alarm.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        main.onBackPressed();
        assertEquals(0, (int) local(cleared).getAsInteger("is_reminder_set"));
        assertNull(alarm(cleared));

        // The device restarts: its alarms are gone until the app schedules them again; a task
        // without an alarm id gets one.
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // Cancelling the alarm and nulling alarm_id leaves kept with neither an alarm nor an alarm
        // id, as after a restart.
        alarms.cancel(alarm(kept).operation);
        CurrentUser.current().getDatabase().execSQL("UPDATE tasks SET alarm_id = NULL WHERE _id = ?", new Object[] {kept});
        // Boot should schedule kept again at the same time, give it a new alarm id, and leave
        // cleared without an alarm.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idleUntil(() -> alarm(kept) != null);
        assertEquals(keptAt, alarm(kept).triggerAtTime);
        assertNull(alarm(cleared));
        assertNotNull(local(kept).getAsInteger("alarm_id"));
    }
}

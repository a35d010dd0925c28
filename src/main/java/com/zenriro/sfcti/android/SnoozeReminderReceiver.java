/*
 * Snoozes a task reminder. It records an analytics event and reschedules the task's alarm for 15
 * minutes after the start of the current minute. It then dismisses the shown reminder notification
 * and shows a toast naming the snooze length.
 */
package com.zenriro.sfcti.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenriro.sfcti.android.service.AlarmTask;
import com.zenriro.sfcti.android.ui.notification.TaskReminderNotification;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnoozeReminderReceiver extends BroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger(SnoozeReminderReceiver.class.getSimpleName());

    private final int snoozeMinutes = 15;

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.debug("onReceive intent={}", intent);
        SfCTIApplication.trackEventToAnalytics("rem_notif","snooze",context);
        // Missing extras fall back to 0 for the ids and null for the task id. An id of 0 is still
        // passed to scheduleTask, but no notification is cancelled.
        int id = intent.getIntExtra("snooze_reminder_id", 0);
        long userId = intent.getLongExtra("snooze_user_id", 0);
        String taskId = intent.getStringExtra("snooze_task_id");
        // Only the seconds are zeroed and the milliseconds are kept. For example, 10:07:42.500
        // becomes 10:07:00.500, and adding 15 minutes gives 10:22:00.500.
        AlarmTask.scheduleTask(context, userId, taskId, id, DateTime.now().withSecondOfMinute(0).plusMinutes(snoozeMinutes).getMillis());
        if(id != 0){
            TaskReminderNotification.cancel(context, id);
        }
		Toast.makeText(context, context.getString(R.string.notification_reminder_snooze_toast_message, String.valueOf(snoozeMinutes)), Toast.LENGTH_LONG).show();
    }
}

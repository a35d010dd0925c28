package com.zenriro.sfcti.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper for scheduling a future action
 */
public class AlarmTask {

    private static final Logger logger = LoggerFactory.getLogger(AlarmTask.class.getSimpleName());

    /**
     * Schedules NotifyService to show a reminder for the task at wall-clock time `when`, in epoch
     * milliseconds. alarmId is the request code that identifies the alarm for cancelTask.
     */
    public static void scheduleTask(Context context, long userId, String taskId, int alarmId, long when) {
        logger.debug("run {} {} {} {}", userId, taskId, alarmId, when);
        Intent intent = new Intent(context, NotifyService.class);
        intent.putExtra("com.zenriro.sfcti.android.service.INTENT_NOTIFY", true);
        intent.putExtra("user_id", userId);
        intent.putExtra("task_id", taskId);

        // The PendingIntent is keyed by alarmId and the NotifyService component. Extras take no
        // part in matching, so the task id is updated when the task was renamed by a sync.
        PendingIntent pendingIntent = PendingIntent.getService(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 19, set() may be deferred and batched, so setExact keeps the reminder on time.
        // RTC does not wake a sleeping device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC, when, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC, when, pendingIntent);
        }
    }

    /**
     * Cancels the alarm scheduled with the same alarmId. The extras can be left out because
     * PendingIntent matching ignores them.
     */
    public static void cancelTask(Context context, int alarmId) {
        logger.debug("cancel {}", alarmId);
        Intent intent = new Intent(context, NotifyService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, alarmId, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
}

/*
 * Rebuilds task reminder alarms after boot for the signed-in user. onReceive hands the work to an
 * AsyncTask, and registerAlarms queries tasks whose reminder is set and still in the future and
 * that are neither deleted nor closed. Inside one transaction it gives each such task an alarm id
 * if it has none and collects a row per task. Only when that transaction finishes without an
 * exception are the collected rows handed to AlarmTask, so a failure on any row schedules no alarm
 * at all.
 */
package com.zenriro.sfcti.android;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.common.collect.Lists;
import com.zenriro.sfcti.android.service.AlarmTask;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.ui.fragment.TaskDetailFragment;

import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReloadAlarmsOnBootReceiver extends BroadcastReceiver {

    private static final Logger logger = LoggerFactory.getLogger(ReloadAlarmsOnBootReceiver.class.getSimpleName());

    @Override
    public void onReceive(final Context context, Intent intent) {
        logger.debug("onReceive intent={}", intent);
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // doInBackground runs on a background thread, keeping the query and any id updates off
            // the thread that calls onReceive.
            new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... params) {
                    registerAlarms(context);
                    return null;
                }
            }.execute();
        }
    }

    final void registerAlarms(Context context) {
        logger.debug("registerAlarms");
        try {
            CurrentUser currentUser = CurrentUser.current();
            long userId = currentUser.getAccount().getDbUserId();
            SQLiteDatabase database = currentUser.getDatabase();
            // The reminder time is compared with the current time in milliseconds, passed as a
            // string argument. A reminder one minute in the past is skipped, while one a minute
            // ahead is kept.
            Cursor cursor = database.query("tasks",
                    new String[]{
                            "_id",
                            "alarm_id",
                            "reminder_date_time",
                            "is_reminder_set",
                            "is_deleted",
                            "is_closed"
                    },
                    "user_id = ? AND reminder_date_time > ? AND is_reminder_set = 1 AND is_deleted = 0 AND is_closed = 0 ",
                    new String[]{
                            String.valueOf(userId),
                            String.valueOf(DateTime.now().getMillis())
                    }, null, null, null);
            // Each entry is an Object[] of userId, taskId, alarmId and reminder millis, in that
            // order; scheduleAlarms casts by position, so the order must match.
            List<Object> list = Lists.newArrayList();
            try {
                database.beginTransaction();
                boolean exceptionOccurred = false;
                try {
                    while (cursor.moveToNext()) {
                        String taskId = cursor.getString(cursor.getColumnIndex("_id"));
                        // A SQL NULL is mapped to a Java null rather than 0, which is how
                        // ensureAlarmId tells a missing id apart from a stored one.
                        Integer alarmId = cursor.isNull(cursor.getColumnIndex("alarm_id")) ? null : cursor.getInt(cursor.getColumnIndex("alarm_id"));
                        long reminderDateTime = cursor.getLong(cursor.getColumnIndex("reminder_date_time"));
                        alarmId = ensureAlarmId(context, database, taskId, alarmId);
                        list.add(new Object[]{userId, taskId, alarmId, reminderDateTime});
                    }
                    // Reached only after every row is processed. If an exception occurs first,
                    // endTransaction rolls back any alarm ids written in this loop.
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    // The exception is not logged; the flag alone keeps the alarms from being
                    // scheduled.
                    exceptionOccurred = true;
                } finally {
                    database.endTransaction();
                }
                if (!exceptionOccurred) {
                    scheduleAlarms(context, list);
                }
            } finally {
                // The cursor is closed even if scheduling throws.
                cursor.close();
            }
        } catch (UserManager.NotAuthenticatedException e) {
            logger.debug("doInBackground NotAuthenticatedException {}", e);
        }
    }

    private void scheduleAlarms(Context context, List<Object> list) {
        for (Object entry : list) {
            // userId and the reminder time were boxed as Long and alarmId as Integer, which is
            // what these casts expect.
            Object[] row = (Object[]) entry;
            logger.debug("scheduleAlarms userId={} taskId={} alarmId={} reminder={}", row[0], row[1], row[2], row[3]);
            AlarmTask.scheduleTask(context, (Long)row[0], (String)row[1], (Integer)row[2], (Long)row[3]);
        }
        list.clear();
    }

    /**
     * Gives a task without an alarm id a new one, stores it as text and returns the task's alarm id;
     * an update that touches other than exactly one row is only logged.
     */
    private Integer ensureAlarmId(Context context, SQLiteDatabase database, String taskId, Integer alarmId) {
        logger.debug("getAlarmId taskId={} alarmId={}", taskId, alarmId);
        if (alarmId == null) {
            alarmId = TaskDetailFragment.nextAlarmId(context);
            ContentValues values = new ContentValues();
            values.put("alarm_id", String.valueOf(alarmId));
            int updated = database.update("tasks", values,
                    "_id = ? ",
                    new String[]{taskId});
            if (updated != 1) {
                logger.debug("getAlarmId Could not update id: {} with new alarmId", taskId);
            }
        }
        return alarmId;
    }
}

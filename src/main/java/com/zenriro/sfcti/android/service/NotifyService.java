/*
 * Runs when an alarm fires, loads the scheduled task for the signed-in user and posts a reminder
 * notification for it. onStartCommand checks the intent flag. showNotification then resolves the
 * current user, builds a UserContext, loads the task from the application database and reads its
 * subject, related person and alarm id. Every path ends in stopSelf, and START_NOT_STICKY keeps
 * the system from restarting the service after it is killed.
 */
package com.zenriro.sfcti.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.data.model.v1.Person;
import com.zenriro.sfcti.android.data.model.v1.Task;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.ubersync.UserContext;
import com.zenriro.sfcti.android.ui.notification.TaskReminderNotification;
import com.zenriro.sfcti.android.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a reminder notification for a task
 */
public class NotifyService extends Service {

    private static final Logger logger = LoggerFactory.getLogger(NotifyService.class.getSimpleName());

    /**
     * Returned by onBind, so a bound client can reach this instance through the binder's service
     * field.
     */
    private final IBinder binder = new NotifyService$ServiceBinder(this);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug("onStartCommand Received start id {}: {}", startId, Utils.intentToString(intent));

        // Only intents carrying the AlarmTask flag lead to a notification. Any other start is
        // logged and stops the service.
        if (intent.getBooleanExtra("com.zenriro.sfcti.android.service.INTENT_NOTIFY", false)) {
            logger.debug("onStartCommand started by AlarmTask");
            // A missing user id extra falls back to 0.
            long userId = intent.getLongExtra("user_id", 0L);
            String taskId = intent.getStringExtra("task_id");
            showNotification(userId, taskId);
        } else {
            logger.debug("onStartCommand not started by AlarmTask :o");
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.debug("onBind binder={} intent={}", binder, Utils.intentToString(intent));
        return binder;
    }

    private void showNotification(long userId, String taskId) {
        logger.debug("showNotification {} {}", userId, taskId);

        CurrentUser currentUser;
        try {
            currentUser = UserManager.getInstance().getCurrentUser();
        } catch (UserManager.NotAuthenticatedException e) {
            logger.debug("showNotification NotAuthenticatedException {}", e);
            stopSelf();
            return;
        }

        UserContext userContext = new UserContext(userId, currentUser.getAccount(), this);

        Task task = new Task(userContext);
        task.loadFromDatabase(userContext.getApplication().getDatabase(), taskId);

        Person who = task.getWho();

        String whoName = null;
        String whoCompany = null;

        if (who != null) {
            whoName = who.getName();

            // For a contact, the company shown is the name of its linked account; any other person
            // type supplies its own company value.
            if (who.getType() == Person.PersonType.CONTACT) {
                whoCompany = who.getAccount().getName();
            } else {
                whoCompany = who.getCompany();
            }
        }

        // The alarm id is passed to the notification as an int. A task without one posts nothing
        // and is reported as an error instead.
        if (task.getAlarmId() != null) {
            TaskReminderNotification.show(this, userId, taskId,
                    task.getSubject(), whoName, whoCompany, task.getAlarmId().intValue());
        } else {
            logger.debug("showNotification task without alarm ID, {}", task.toString());

            SfCTIApplication.reportError(new IllegalStateException("NotifyService was triggered but no alarmID is present"));
        }

        stopSelf();
    }
}

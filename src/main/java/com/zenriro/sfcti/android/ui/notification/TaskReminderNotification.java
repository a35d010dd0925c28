/*
 * Posts one notice per reminder, keyed by reminderId, whose tap opens MainActivity on the task and
 * which offers a snooze action sent to SnoozeReminderReceiver and a log-call action that opens
 * PostReminderTransparentActivity. show builds the notice through createNotification and posts it
 * under reminderId, while cancel removes whatever id it is given, so callers pass that same
 * reminderId. Dismissal tracking uses the static dismissReceiver field, which all reminders share:
 * createNotification registers a receiver on the application context only while the field is null,
 * and that receiver unregisters itself and clears the field on the first delete broadcast.
 */
package com.zenriro.sfcti.android.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.SnoozeReminderReceiver;
import com.zenriro.sfcti.android.ui.activity.MainActivity;
import com.zenriro.sfcti.android.ui.activity.PostReminderTransparentActivity;
import com.zenriro.sfcti.android.utils.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TaskReminderNotification {

    static final Logger logger = LoggerFactory.getLogger(
            TaskReminderNotification.class.getSimpleName()
    );

    // The registered dismissal receiver, null when none is. A notice that is tapped, cancelled or
    // replaced sends no delete broadcast, so its receiver stays and serves the next notice.
    private static BroadcastReceiver dismissReceiver;

    private TaskReminderNotification() {
    }

    public static void show(Context context, long reminderEpochTime, String taskId, String taskSubject, String contactName, String contactPhone, int reminderId) {
        logger.debug("showNotification {} {} {} {} {} {}", reminderEpochTime, taskId, taskSubject, contactName, contactPhone, reminderId);

        // The notice is built before the manager is fetched; building it can register the
        // dismissal receiver as a side effect.
        final Notification notification = createNotification(context, reminderEpochTime,
                taskId, taskSubject, contactName, contactPhone, reminderId);

        // Get an instance of the NotificationManager service
        final NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        // Issue the notification with the notification manager.
        notificationManager.notify(reminderId, notification);
    }

    private static Notification createNotification(Context context, long reminderEpochTime, String taskId, String taskSubject, String contactName, String contactPhone, int reminderId) {
        logger.debug("createNotification");

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setTicker(context.getString(R.string.notification_reminder_title));
        // When this package's TextUtils.isEmpty reports the subject empty, a placeholder string
        // becomes the title instead.
        notificationBuilder.setContentTitle(
                TextUtils.isEmpty(taskSubject) ?
                        context.getString(R.string.contact_detail_task_list_item_adapter_no_subject) :
                        taskSubject);

        // With a contact name, the text is formatted from the name and phone; without one, a
        // no-contact string is used and the phone is not shown. No content text is set, so this
        // body appears only through the big-text style.
        final String taskContent = !TextUtils.isEmpty(contactName) ?
                context.getString(R.string.notification_reminder_content, contactName, contactPhone) :
                context.getString(R.string.task_detail_fragment_text_view_no_contact_name);
        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(
                notificationBuilder);
        bigTextStyle.bigText(taskContent);
        notificationBuilder.setStyle(bigTextStyle);

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_zenriro_notification);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setAutoCancel(true);
        // Unlike the error, log-call and signed-out notices, this one has only-alert-once off, so
        // reposting the same reminderId plays the sound again.
        notificationBuilder.setOnlyAlertOnce(false);

        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(defaultSoundUri);

        // Snooze Reminder
        final Intent snoozeReminderIntent = new Intent(context, SnoozeReminderReceiver.class);
        // The reminder time is sent under the key snooze_user_id, alongside the task and reminder
        // ids.
        snoozeReminderIntent.putExtra("snooze_user_id", reminderEpochTime);
        snoozeReminderIntent.putExtra("snooze_task_id", taskId);
        snoozeReminderIntent.putExtra("snooze_reminder_id", reminderId);
        // Using reminderId as the request code keeps each reminder's PendingIntent separate.
        // Because extras play no part in intent matching, a shared code with no flags would make
        // reminder 7's snooze reuse the PendingIntent built for reminder 3 and deliver reminder
        // 3's extras.
        final PendingIntent pendingSnoozeReminderIntent =
                PendingIntent.getBroadcast(context, reminderId, snoozeReminderIntent, 0);
        notificationBuilder.addAction(R.drawable.ic_stat_notification_reminder,
                context.getString(R.string.notification_reminder_snooze_action_title), pendingSnoozeReminderIntent);

        // Log Call
        final Intent logCallIntent = new Intent(context, PostReminderTransparentActivity.class);
        logCallIntent.putExtra("call_task_id", taskId);
        logCallIntent.putExtra("call_reminder_id", reminderId);
        // The same request code is used as for snooze, but the differing target component keeps
        // the two PendingIntents distinct.
        final PendingIntent pendingLogCallIntent =
                PendingIntent.getActivity(context, reminderId, logCallIntent, 0);
        notificationBuilder.addAction(R.drawable.ic_stat_notification_call,
                context.getString(R.string.notification_reminder_call_action_title), pendingLogCallIntent);

        // Open Task Details Screen
        Intent openTaskIntent = new Intent(context, MainActivity.class);
        openTaskIntent.putExtra("open_task_id", taskId);
        // Again keyed by reminderId, so each reminder's tap opens its own task id rather than the
        // first reminder's.
        final PendingIntent contentIntent = PendingIntent.getActivity(
                context, reminderId, openTaskIntent, 0);
        notificationBuilder.setContentIntent(contentIntent);

        // Tracks the dismissal of the notification
        BroadcastReceiver dismissNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logger.debug("dismissNotificationReceiver onReceive");
                // Unregistering and clearing the field let the next createNotification register a
                // new receiver. Until that happens, dismissing a reminder that is already posted
                // reaches no receiver and is not tracked.
                context.unregisterReceiver(this);
                dismissReceiver = null;

                SfCTIApplication.trackEventToAnalytics("rem_notif",
                        "dismiss", context);
            }
        };

        // Every notification sends the same delete action to the one registered receiver
        final PendingIntent deleteIntent = PendingIntent.getBroadcast(
                context, 0, new Intent(
                        "com.zenriro.sfcti.android.ui.notification.TaskReminderNotification.NOTIFICATION_DELETED_ACTION"),
                0);

        // Registering on the application context means the receiver does not depend on the
        // caller's context. When a receiver already exists, the one built above is dropped and the
        // existing one serves this reminder too.
        if (dismissReceiver == null) {
            dismissReceiver = dismissNotificationReceiver;
            context.getApplicationContext().registerReceiver(dismissNotificationReceiver,
                    new IntentFilter(
                            "com.zenriro.sfcti.android.ui.notification.TaskReminderNotification.NOTIFICATION_DELETED_ACTION"
                    ));
        }
        // Set on every reminder, including those built while an existing receiver was kept,
        // because they all share the one delete action.
        notificationBuilder.setDeleteIntent(deleteIntent);

        return notificationBuilder.build();
    }

    public static void cancel(Context context, int notificationId) {
        logger.debug("cancelNotification {}", notificationId);
        final NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling by id sends no delete broadcast, so the registered receiver stays in place
        // for the reminders that remain.
        notificationManager.cancel(notificationId);
    }

}

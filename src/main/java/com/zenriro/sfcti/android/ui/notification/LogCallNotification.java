/*
 * Posts a notice after a call that opens PostLogCallTransparentActivity with the call's number,
 * duration, type, time, task and contact as extras, and reports to analytics when the user swipes
 * it away. show builds and posts the notice under the fixed id 103, which cancel also uses.
 * Dismissal tracking rests on the static dismissReceiver field shared by all calls: show registers
 * a receiver only while the field is null, and that receiver unregisters itself and clears the
 * field when the delete broadcast arrives.
 */
package com.zenriro.sfcti.android.ui.notification;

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
import com.zenriro.sfcti.android.ui.activity.PostLogCallTransparentActivity;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogCallNotification {

    static final Logger logger = LoggerFactory.getLogger(
            LogCallNotification.class.getSimpleName());

    // The registered dismissal receiver, null when none is. A notice that is tapped, cancelled or
    // replaced sends no delete broadcast, so its receiver stays and serves the next notice.
    private static BroadcastReceiver dismissReceiver;

    private LogCallNotification() {
    }

    public static void show(Context context, String phoneNumber, long callDuration, long callType, String taskId, String contactId) {
        logger.debug("showNotification {} {} {}", phoneNumber, callDuration, callType);

        final NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setTicker(context.getString(R.string.log_call_notification_builder_ticker_message));
        notificationBuilder.setContentTitle(context.getString(R.string.log_call_notification_builder_title));
        // A null number is replaced by the private-number string; either value is appended
        // directly to the content text, with no separator added here.
        notificationBuilder.setContentText(context.getString(R.string.log_call_notification_builder_content_text) + ((phoneNumber != null) ? phoneNumber : context.getString(R.string.log_call_notification_builder_private_number)));
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_zenriro_notification);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOnlyAlertOnce(true);

        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(defaultSoundUri);

        final DateTime date = DateTime.now();

        final Intent intent = new Intent(context, PostLogCallTransparentActivity.class);

        // A null number is sent as "-1", so the activity always receives a non-null phoneNumber
        // extra.
        intent.putExtra("phoneNumber", (phoneNumber == null ? "-1" : phoneNumber));
        // Integer division truncates: a value of 65432 becomes 65, with the remainder dropped.
        intent.putExtra("duration", callDuration / 1000);
        intent.putExtra("call_type", Long.valueOf(callType));
        // The recorded time is when this notice is built, not when it is tapped.
        intent.putExtra("date", date.getMillis());
        intent.putExtra("task_id", taskId);
        intent.putExtra("person_id", contactId);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every show rewrite the extras of one
        // shared PendingIntent, so a tap delivers the latest call's data rather than an earlier
        // call's.
        final PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);

        // Tracks the dismissal of the notification
        BroadcastReceiver dismissNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logger.debug("dismissNotificationReceiver onReceive");
                // Unregistering and clearing the field together let the next show register a new
                // receiver; clearing the field alone would leave this one registered alongside the
                // next.
                context.unregisterReceiver(this);
                dismissReceiver = null;

                SfCTIApplication.trackEventToAnalytics("log_notif",
                        "dismiss", context);
            }
        };

        // The delete broadcast carries no extras and uses request code 0, so every notice shares
        // one PendingIntent and the receiver cannot tell which call was dismissed.
        final PendingIntent deleteIntent = PendingIntent.getBroadcast(
                context, 0,
                new Intent(
                        "com.zenriro.sfcti.android.ui.notification.LogCallNotification.NOTIFICATION_DELETED"
                ), 0);

        // At most one receiver is registered through this field; when one is already in place, the
        // receiver built above is discarded and the existing one handles this notice's dismissal.
        // Registration uses the given context, not the application context.
        if (dismissReceiver == null) {
            dismissReceiver = dismissNotificationReceiver;
            context.registerReceiver(
                    dismissNotificationReceiver,
                    new IntentFilter(
                            "com.zenriro.sfcti.android.ui.notification.LogCallNotification.NOTIFICATION_DELETED"
                    ));
        }
        // Set even when no new receiver was registered, since the shared delete action reaches
        // whichever receiver the field holds.
        notificationBuilder.setDeleteIntent(deleteIntent);

        // The fixed id 103 means a new call's notice replaces the previous one, and it matches the
        // id used by cancel.
        notificationManager.notify(103, notificationBuilder.build());
    }

    public static void cancel(Context context) {
        logger.debug("cancelNotification");
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(103);
    }
}

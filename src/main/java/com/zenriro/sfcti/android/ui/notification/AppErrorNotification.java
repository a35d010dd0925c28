/*
 * Posts and removes a single error notice that opens ErrorLogActivity when tapped. show builds the
 * notice through createNotification from the application context and posts it under the fixed id
 * 102, and cancel removes it by that same id, so the two must stay in step. Showing again while
 * the notice is up replaces it rather than adding a second one.
 */
package com.zenriro.sfcti.android.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.ui.activity.ErrorLogActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AppErrorNotification {

    private static final Logger logger = LoggerFactory.getLogger(
            AppErrorNotification.class.getSimpleName());

    private AppErrorNotification() {
    }

    public static void show(Context context) {
        logger.debug("showNotification");
        // Both the service lookup and the builder use the application context, so the notice and
        // its PendingIntent are created from it whether the caller passed an activity or a
        // service.
        Context appContext = context.getApplicationContext();

        final NotificationManager notificationManager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 102 is shared with cancel; the sibling notices in this package use 100, 103 and 104,
        // so a new value here must not collide with them.
        notificationManager.notify(102, createNotification(appContext));
    }

    private static Notification createNotification(Context context) {
        logger.debug("createNotification");

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        // One string serves as both ticker and title, while the message string is used twice: as
        // the collapsed content text and as the expanded big text below.
        notificationBuilder.setTicker(context.getText(R.string.notification_app_error_title));
        notificationBuilder.setContentTitle(context.getText(R.string.notification_app_error_title));
        notificationBuilder.setContentText(context.getText(R.string.notification_app_error_msg));

        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(
                notificationBuilder);
        // The big-text style lets the full message show when the notice is expanded, where the
        // one-line content text can be cut short.
        bigTextStyle.bigText(context.getText(R.string.notification_app_error_msg));
        notificationBuilder.setStyle(bigTextStyle);

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_zenriro_notification);
        notificationBuilder.setWhen(System.currentTimeMillis());
        // Auto-cancel clears the notice on tap; only-alert-once keeps the sound from replaying
        // when show is called again while the notice is still posted.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOnlyAlertOnce(true);

        final Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(defaultSoundUri);

        final Intent newIntent = new Intent(context, ErrorLogActivity.class);
        // NEW_TASK allows the launch from outside an activity, and REORDER_TO_FRONT with
        // SINGLE_TOP bring an existing ErrorLogActivity forward instead of stacking another copy.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with no flags reuses any matching PendingIntent as it is, which is
        // harmless because this intent carries no extras.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, newIntent, 0);
        notificationBuilder.setContentIntent(contentIntent);

        return notificationBuilder.build();
    }

    public static void cancel(Context context) {
        logger.debug("cancelNotification");
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(102);
    }
}

/*
 * Posts a signed-out notice under the fixed id 100 that opens LoginActivity when tapped, and
 * cancel removes it by that same id. Each show builds the notice afresh; posting it again while it
 * is up replaces it, and only-alert-once keeps that repeat silent.
 */
package com.zenriro.sfcti.android.ui.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.ui.activity.LoginActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SignedOutNotification {

    private static final Logger logger = LoggerFactory.getLogger(
            SignedOutNotification.class.getSimpleName());

    private SignedOutNotification() {
    }

    public static void show(Context context) {
        logger.debug("showNotification");
        final NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        // One string serves as both ticker and title; the message is set only as plain content
        // text, with no expanded style, so a long message may be cut to one line.
        notificationBuilder.setTicker(context.getText(R.string.notification_signed_out_title));
        notificationBuilder.setContentTitle(context.getText(R.string.notification_signed_out_title));
        notificationBuilder.setContentText(context.getText(R.string.notification_signed_out_msg));
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_zenriro_notification);
        notificationBuilder.setWhen(System.currentTimeMillis());
        // Tapping removes the notice through auto-cancel; cancel is only needed to remove it
        // without a tap.
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOnlyAlertOnce(true);

        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(defaultSoundUri);

        // No extras or flags are added, so request code 0 with no PendingIntent flags can reuse a
        // matching PendingIntent unchanged without losing anything.
        final Intent intent = new Intent(context, LoginActivity.class);
        final PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, intent, 0);
        notificationBuilder.setContentIntent(contentIntent);

        // Id 100 must match the id in cancel and stay distinct from 102, 103 and 104, which the
        // other notices in this package use.
        notificationManager.notify(100, notificationBuilder.build());
    }

    public static void cancel(Context context) {
        logger.debug("cancelNotification");
        final NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removing the notice by id sends no delete broadcast and does nothing if the notice is
        // not posted.
        notificationManager.cancel(100);
    }
}

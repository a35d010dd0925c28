/*
 * Posts a sync message as an expandable notice under the fixed id 104, and cancel removes it by
 * that same id. The notice carries no tap or delete intent. Each show replaces the previous
 * message and, because only-alert-once is off, plays the sound again.
 */
package com.zenriro.sfcti.android.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.zenriro.sfcti.android.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UbersyncNotification {

    private static final Logger logger = LoggerFactory.getLogger(
            UbersyncNotification.class.getSimpleName());

    private UbersyncNotification() {
    }

    public static void show(Context context, String uberSyncMsg) {
        logger.debug("showNotification");
        // The notice is fully built before the manager is fetched and the notice is posted.
        final Notification notification = createNotification(context, uberSyncMsg);
        final NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(104, notification);
    }

    private static Notification createNotification(Context context, String uberSyncMsg) {
        logger.debug("createNotification {}", uberSyncMsg);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setTicker(context.getString(R.string.ubersync_notification_ticker));
        // No content text is set, so the message appears only through the big-text style below,
        // not as a separate line of content text.
        notificationBuilder.setContentTitle(context.getString(R.string.ubersync_notification_title));

        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(
                notificationBuilder);
        // The message is used exactly as the caller passed it, with no fallback text supplied here
        // when it is empty.
        bigTextStyle.bigText(uberSyncMsg);
        notificationBuilder.setStyle(bigTextStyle);

        notificationBuilder.setSmallIcon(R.drawable.ic_stat_zenriro_notification);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setAutoCancel(true);
        // With only-alert-once off, every show with a new message alerts again, even while an
        // earlier sync notice is still posted.
        notificationBuilder.setOnlyAlertOnce(false);

        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(defaultSoundUri);

        return notificationBuilder.build();
    }

    public static void cancel(Context context) {
        logger.debug("cancelNotification");
        final NotificationManager notificationManager =
                (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 104 must match the id used in show, or this call leaves the posted sync notice in
        // place.
        notificationManager.cancel(104);
    }

}

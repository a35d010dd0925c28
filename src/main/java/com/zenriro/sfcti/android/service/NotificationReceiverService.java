/*
 * Declares a notification listener service that adds nothing to the platform base class.
 */
package com.zenriro.sfcti.android.service;

import android.annotation.TargetApi;
import android.os.Build;
import android.service.notification.NotificationListenerService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NotificationReceiverService extends NotificationListenerService {
}

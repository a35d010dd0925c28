/*
 * Receives phone-state and outgoing-call broadcasts and forwards them to the Telephony singleton.
 * Each broadcast is handled under a partial wake lock taken on entry and released in finally, and
 * exceptions are logged instead of reaching the system. On releases after KitKat, broadcasts
 * tagged with subscription 1 are dropped. Outgoing-call broadcasts supply the dialed number, and
 * state-change broadcasts drive the call-state tracking.
 */
package com.zenriro.sfcti.android.telephony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.zenriro.sfcti.android.utils.TextUtils;
import com.zenriro.sfcti.android.utils.Utils;
import com.zenriro.sfcti.android.utils.WakeLockManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelephonyBroadcastReceiver extends BroadcastReceiver {

  private static final Logger logger = LoggerFactory.getLogger(TelephonyBroadcastReceiver.class.getSimpleName());

  @Override
  public void onReceive(final Context context, final Intent intent) {
    WakeLockManager wakeLockManager = WakeLockManager.getInstance(context);
    try {
      // The same argument 2 is passed to release in the finally block, pairing the two calls.
      wakeLockManager.acquire(TelephonyBroadcastReceiver.class.getSimpleName(), PowerManager.PARTIAL_WAKE_LOCK, 2);
      wakeLockManager.setOwner(TelephonyBroadcastReceiver.class.getSimpleName());

      logger.debug("onReceive {}", Utils.describeIntent(intent));

      // Skip broadcasted intents for subscription 1
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
        // A missing extra reads as -1, so broadcasts without it are still processed.
        long subscriptionId = intent.getLongExtra("subscription", -1);
        if (subscriptionId == 1) {
          logger.debug("onReceive subscription {}, do nothing", subscriptionId);
          return;
        }
      }

      // Handle event
      final String action = intent.getAction();
      if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
        handlePhoneStateChanged(context, intent);
      }
      else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
        handleNewOutgoingCall(context, intent);
      }
    }
    catch (Throwable throwable) {
      // Catching Throwable keeps any failure inside the receiver, and finally still releases the
      // wake lock.
      logger.debug(throwable.toString());
    }
    finally {
      wakeLockManager.release(2);
    }
  }

  private void handleNewOutgoingCall(final Context context, final Intent intent) {
    logger.debug("handleNewOutgoingCallIntent");
    // getResultData holds the number as left by earlier receivers of the ordered broadcast; the
    // plain extra is used only when that is empty.
    String number = getResultData();
    if (TextUtils.isEmpty(number)) {
      number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
    }

    Telephony.getInstance(context).setOutgoingNumber(number);
  }

  private void handlePhoneStateChanged(final Context context, final Intent intent) {
    logger.debug("handlePhoneStateChangedIntent");
    final String extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
    final String extraNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

    // Skip broadcasts without a telephony state; from Lollipop on also those without a number
    if (!TextUtils.isEmpty(extraState)) {
      // From Lollipop on, a state broadcast with no incoming number is dropped, such as an IDLE
      // without one; before Lollipop it is forwarded with a null number.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(extraNumber) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        Telephony.getInstance(context).onTelephonyStateChanged(extraState, extraNumber);
      }
    }
    else {
      logger.debug("Invalid telephony state change intent: {}", Utils.describeIntent(intent));
    }
  }
}

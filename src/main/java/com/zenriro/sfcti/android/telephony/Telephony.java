/*
 * Tracks phone-call state from system broadcasts and places, answers and hangs up calls. One
 * process-wide instance, built from the application context, gets outgoing numbers and state
 * strings from the broadcast receiver through package-private methods. It updates a shared
 * TelephonyState under a private lock and hands a copy to CallManager. Answering and hanging up
 * first try methods on the internal ITelephony object, fetched by reflection when the instance is
 * built, and fall back to simulated headset or end-call key events; startCall, answerCall and
 * endCall are synchronized on the instance itself.
 */
package com.zenriro.sfcti.android.telephony;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.call.CallManager;
import com.zenriro.sfcti.android.service.NotificationReceiverService;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Telephony {

  /**
   * Result of startCall; UserInteractionRequired means the intent resolved to the system chooser,
   * which was still launched so the user can pick a calling app.
   */
  public enum StartCallResult {
    Ok, Error, UserInteractionRequired
  }

  private static final Logger logger = LoggerFactory.getLogger(Telephony.class.getSimpleName());

  /**
   * Created lazily by getInstance and kept for the life of the process.
   */
  private static Telephony instance = null;

  /**
   * Guards state and outgoingNumber during broadcast callbacks; this is a different monitor from
   * the instance one used by the synchronized call-control methods.
   */
  private final Object lock;

  private final Context context;

  private final TelephonyManager telephonyManager;

  /**
   * Latest number from the outgoing-call broadcast, copied into the state when an OFFHOOK arrives
   * that was not preceded by RINGING.
   */
  private String outgoingNumber;

  /**
   * Set by reflection in the constructor and null if that lookup failed; the reflective answer and
   * end calls then throw NullPointerException, which they catch, and the key-event fallbacks run.
   */
  private ITelephony telephony;
  
  private final TelephonyState state;

  /**
   * Only the application context is kept, so the singleton holds no reference to the caller's
   * receiver or activity context; synchronized so concurrent first calls build only one instance.
   */
  public static synchronized Telephony getInstance(final Context context) {
    if (instance == null) {
      instance = new Telephony(context.getApplicationContext());
    }

    return instance;
  }

  @SuppressWarnings("all")
  private Telephony(final Context context) {
    this.context = context;

    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);


    // Needs telephonyManager, so it must run after that field is assigned.
    connectTelephonyService();

    state = new TelephonyState();
    lock = new Object();
  }

  void setOutgoingNumber(final String outgoingNumber) {
    synchronized (lock) {
      logger.debug("New outgoing call. Number: {}", outgoingNumber);
      this.outgoingNumber = outgoingNumber;
    }
  }

  /**
   * Keeps track of the telephony state from the broadcast events and passes a snapshot of it to the
   * call manager.
   * 
   * @param extraState
   *          State extracted from broadcast intent
   * @param extraNumber
   *          Caller number received
   */
  void onTelephonyStateChanged(final String extraState, final String extraNumber) {
    logger.debug("onTelephonyStateChanged {} {}", extraState, extraNumber);

    // Both stamps are taken before waiting on the lock so they mark when the broadcast arrived;
    // elapsedRealtime is monotonic while currentTimeMillis is wall-clock time.
    final long eventStamp = SystemClock.elapsedRealtime();
    final long systemTimeStamp = System.currentTimeMillis();
    TelephonyState readableState;
    synchronized (lock) {
      // -1 means no state has been recorded since construction.
      final int currentState = state.getState();

      // Typical flows: RINGING then OFFHOOK ends as incoming CONNECTED, OFFHOOK alone ends as
      // outgoing DIALING with outgoingNumber, and IDLE ends either one and clears the number.
      if (TelephonyManager.EXTRA_STATE_IDLE.equals(extraState)) {
        state.setState(TelephonyState.IDLE);
        state.setNumber(null);
      }
      else if (TelephonyManager.EXTRA_STATE_RINGING.equals(extraState)) {
        if (currentState != TelephonyState.IDLE && currentState != -1) {
          // Already in a call: skip the ringing event of another one
          logger.debug("Multiple calls detected. Skip this event. {}", currentState);
          return;
        }
        // Incoming direction
        state.setDirection(1);
        state.setNumber(extraNumber);
        state.setState(TelephonyState.RINGING);
      }
      else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extraState)) {
        // setStateSilently leaves prevState alone; from a fresh instance, RINGING gives state 3
        // with prevState -1, OFFHOOK then gives state 4 with prevState still -1, and a later IDLE
        // gives state 1 with prevState 4.
        if (TelephonyState.RINGING == currentState) {
          state.setStateSilently(TelephonyState.CONNECTED);
        }
        else {
          // Outgoing direction
          state.setDirection(2);
          state.setStateSilently(TelephonyState.DIALING);
          state.setNumber(outgoingNumber);
        }
      }
      else {
        logger.debug("Unknown telephony state: {}", extraState);
        // Returning before the copy means CallManager gets no notification for this event.
        return;
      }
      logger.debug("Telephony state: {}", state);
      // Create a copy of object to not lock it
      readableState = new TelephonyState(this.state);
    }

    // Pass the copy of the modified state to the call manager
    CallManager.getInstance(context).onTelephonyStateChanged(readableState, systemTimeStamp, eventStamp);
  }

  public synchronized StartCallResult startCall(final String number) {
    // A null or empty number returns Error and no intent is sent.
    if (TextUtils.isEmpty(number)) {
      logger.debug("Can not initiate call, number is empty");
      return StartCallResult.Error;
    }

    logger.debug("Initiating phone call: {}", number);
    try {
      // The number is URI-encoded so characters such as '#' keep their place in the tel URI.
      final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel: " + Uri.encode(number)));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      // A null result means no app handles ACTION_CALL, so Error is returned without calling
      // startActivity.
      ComponentName activity = intent.resolveActivity(context.getPackageManager());
      if (activity == null) {
        return StartCallResult.Error;
      }

      if ("com.android.internal.app.ResolverActivity".equals(activity.getClassName())) {
        context.startActivity(intent);
        return StartCallResult.UserInteractionRequired;
      }

      context.startActivity(intent);
    } catch (final ActivityNotFoundException ex) {
      logger.debug(ex.toString());
      return StartCallResult.Error;
    }

    return StartCallResult.Ok;
  }

  public synchronized boolean answerCall() {
    try {
      logger.debug("Answer");
      // The headset-hook press is sent only when the telephony answer fails, as a second press
      // can end the answered call.
      return answerWithTelephony() || answerWithHeadset();
    }
    catch (final Throwable ex) {
      logger.debug(ex.toString());
      SfCTIApplication.reportError(ex);
      return false;
    }
  }

  /**
   * Invokes the hidden answerRingingCall reflectively; any failure, such as a null telephony or a
   * missing method, is reported and returns false.
   */
  private boolean answerWithTelephony() {
    try {
      logger.debug("Answer with telephony");
      this.telephony.getClass().getMethod("answerRingingCall").invoke(this.telephony);
      return true;
    }
    catch (final Throwable ex) {
      logger.debug("answerWithTelephony {}", ex.toString());
      SfCTIApplication.reportError(ex);
      return false;
    }
  }

  /**
   * Picks the key-event path by API level: ordered broadcasts before Lollipop, media sessions from
   * Lollipop on.
   */
  private boolean answerWithHeadset() {
    logger.debug("Answer with headset");
    boolean success = false;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      logger.debug("answerPhoneHeadsethook SDK < Lollipop");
      success = simulateHeadsetButtonPressPreLollipop();

    }
    else {
      logger.debug("answerPhoneHeadsethook SDK >= Lollipop");
      success = simulateHeadsetButtonPressLollipop();
    }

    return success;
  }

  private boolean simulateHeadsetButtonPressPreLollipop() {
    logger.debug("simulateHeadsetButtonPressForPreLollipop");
    try {

      // A full press is a DOWN event followed by an UP event; both go out as ordered broadcasts
      // that only receivers holding CALL_PRIVILEGED get.
      Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
      buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
      context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

      Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
      buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
      context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
      // True only means both broadcasts were sent, not that the call was answered.
      return true;
    }
    catch (final Throwable ex) {
      logger.debug("simulateHeadsetButtonPressForPreLollipop {}", ex.toString());
      SfCTIApplication.reportError(ex);
      return false;
    }
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private boolean simulateHeadsetButtonPressLollipop() {
    logger.debug("simulateHeadsetButtonPressForLollipop");

    MediaSessionManager mediaSessionManager =
        (MediaSessionManager) context.getSystemService(Context.MEDIA_SESSION_SERVICE);
    try {
      // Listing active sessions requires the app's notification listener component to be enabled;
      // otherwise a SecurityException is thrown and caught below.
      for (MediaController mediaController : mediaSessionManager
          .getActiveSessions(new ComponentName(context, NotificationReceiverService.class))) {
        // Only the telecom service's session gets the event, and only as ACTION_UP; if no such
        // session is active the method returns false.
        if ("com.android.server.telecom".equals(mediaController.getPackageName())) {
          mediaController.dispatchMediaButtonEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
          logger.debug("HEADSETHOOK sent to telecom server");
          return true;
        }

      }

      return false;
    }
    catch (SecurityException ex) {
      logger.debug("Permission error. Access to notification not granted to the app.");
      SfCTIApplication.reportError(ex);
      return false;
    }
  }

  public synchronized boolean endCall() {
    try {
      logger.debug("Hangup");
      // Both paths always run and either one succeeding gives true.
      return endCallWithTelephony() | endCallWithHeadset();
    }
    catch (final Throwable ex) {
      logger.debug("endCall {}", ex.toString());
      SfCTIApplication.reportError(ex);
      return false;
    }
  }

  /**
   * Invokes the hidden endCall reflectively; failures are handled as in answerWithTelephony.
   */
  private boolean endCallWithTelephony() {
    try {
      logger.debug("Hangup with telephony");
      this.telephony.getClass().getMethod("endCall").invoke(this.telephony);
      return true;
    }
    catch (final Throwable ex) {
      logger.debug("endCallWithTelephony {}", ex.toString());
      SfCTIApplication.reportError(ex);
    }
    return false;
  }

  @SuppressWarnings("deprecation")
  private boolean endCallWithHeadset() {
    try {
      logger.debug("Hangup with headset");
      // Sends ENDCALL down and up as media-button broadcasts limited to CALL_PRIVILEGED holders;
      // true only means both were sent.
      Intent btn_down = new Intent(Intent.ACTION_MEDIA_BUTTON);
      btn_down.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL));
      context.sendOrderedBroadcast(btn_down, "android.permission.CALL_PRIVILEGED");

      Intent btn_up = new Intent(Intent.ACTION_MEDIA_BUTTON);
      btn_up.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENDCALL));
      context.sendOrderedBroadcast(btn_up, "android.permission.CALL_PRIVILEGED");
      return true;
    }
    catch (final Exception ex) {
      logger.debug("endCallWithPhoneHeadsethook {}", ex.toString());
      SfCTIApplication.reportError(ex);
      return false;
    }
  }

  @SuppressWarnings("all")
  private void connectTelephonyService() {
    try {
      logger.debug("TelephonyService - Getting telephony subsystem...");

      // Get the internal ITelephony object
      Class c = Class.forName(telephonyManager.getClass().getName());
      Method m = c.getDeclaredMethod("getITelephony");
      m.setAccessible(true);

      telephony = (ITelephony) m.invoke(telephonyManager);

      if (telephony != null) {
        logger.debug("done: {}", telephony.getClass().getCanonicalName());
      }
      else {
        logger.debug("Can not find telephony");
      }
    }
    catch (final Throwable ex) {
      logger.debug("TelephonyService - Can not connect to telephony subsystem!");
      logger.debug(ex.toString());
      telephony = null;
    }
  }
}

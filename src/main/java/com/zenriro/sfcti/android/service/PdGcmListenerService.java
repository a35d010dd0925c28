/*
 * Receives push messages that let a remote sender control calls on this phone. onMessageReceived
 * drops messages when the signed-in user has no phone id, and handleIncomingMessage drops messages
 * addressed to another phone id. The type field then picks start_call, answer, reject or
 * signed_out. The three call commands report back through sendCommandResult; signed_out logs the
 * user out and sends nothing.
 */
package com.zenriro.sfcti.android.service;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.call.CallManager;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.telephony.Telephony;
import com.zenriro.sfcti.android.utils.PhoneUtils;
import com.zenriro.sfcti.android.utils.TextUtils;
import com.zenriro.sfcti.android.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles receiving push commands.
 * Push commands include starting a call and finishing a call.
 */
public class PdGcmListenerService extends GcmListenerService {

    private static final Logger logger = LoggerFactory.getLogger(PdGcmListenerService.class.getSimpleName());

    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            logger.debug("onMessageReceived from {} data {}", from, Utils.bundleToString(data));
            CurrentUser user = CurrentUser.current();
            String currentPhoneId = user.getPhoneId();
            if (currentPhoneId == null) {
                logger.debug("onMessageReceived deviceId null");
                return;
            }

            handleIncomingMessage(data, currentPhoneId);
        } catch (Throwable t) {
            logger.debug(t.toString());
        }
    }

    private void handleIncomingMessage(Bundle data, String currentPhoneId) {
        logger.debug("handleIncomingMessage {}", currentPhoneId);
        String phoneId = data.getString("phoneId");
        if (TextUtils.isEmpty(phoneId)) {
            logger.debug("handleIncomingMessage missing phoneId");
            return;
        }

        // A message whose phoneId differs from this device's, say xyz against abc, is ignored and
        // no result is sent.
        if (!phoneId.equals(currentPhoneId)) {
            logger.debug("handleIncomingMessage phoneId does not match!");
            return;
        }

        // A missing type yields null, which matches no command and falls through to the
        // unknown-command log.
        String command = data.getString("type");

        if ("start_call".equals(command)) {
            boolean handled = handleStartCall(data);
            sendCommandResult(data, handled);
        } else if ("answer".equals(command)) {
            boolean handled = handleAnswerCall(data);
            sendCommandResult(data, handled);
        } else if ("reject".equals(command)) {
            boolean handled = handleEndCall(data);
            sendCommandResult(data, handled);
        } else if ("signed_out".equals(command)) {
            handleSignedOut();
        } else {
            logger.debug("Unknown command: {} {}", command, Utils.bundleToString(data));
        }
    }

    private void sendCommandResult(Bundle data, boolean success) {
        String id = data.getString("id");

        // True is reported as ok and false as not_supported; a message without an id gets no
        // report at all.
        String result = (success) ? "ok" : "not_supported";

        if (id != null) {
            RestService.getInstance(this).reportCallStatus(id, result);
        }
    }

    /**
     * Attempt to start a call.
     * @return True if the call was started
     */
    private boolean handleStartCall(Bundle data) {
        logger.debug("handleStartCall");
        boolean handled = false;

        String number = data.getString("number");
        // A number that PhoneUtils rejects as not dialable returns false, which the caller reports
        // as not_supported without touching telephony.
        if (!PhoneUtils.isDialable(number)) {
            logger.debug("handleStartCall Won't call {} Not dialable", number);
            return false;
        }

        logger.debug("handleStartCall initiating call");

        Telephony telephony = Telephony.getInstance(this);

        Telephony.StartCallResult result = telephony.startCall(number);
        // Any StartCallResult other than Ok counts as not handled.
        if (result == Telephony.StartCallResult.Ok) {
            handled = true;
        }

        return handled;
    }

    /**
     * Attempt to answer a call
     * @return True if push command was handled
     */
    private boolean handleAnswerCall(Bundle data) {
        logger.debug("handleAnswerCall");
        boolean handled = false;

        String callId = data.getString("call_id");

        // A call id matching the active call answers it and reports Telephony's outcome. A missing
        // or mismatched id drops the command yet returns true, so the sender is told ok rather
        // than not_supported.
        if (validateCallId(callId)) {
            logger.debug("handleAnswerCall answering call");
            handled = Telephony.getInstance(this).answerCall();
        } else {
            logger.debug("handleAnswerCall invalid call id: {} Drop the command", callId);
            handled = true;
        }

        return handled;
    }

    private boolean handleEndCall(Bundle data) {
        logger.debug("handleEndCall");
        boolean handled = false;

        String callId = data.getString("call_id");

        // Works like handleAnswerCall: a matching id ends the call, and anything else is dropped
        // but still reported as ok.
        if (validateCallId(callId)) {
            logger.debug("handleEndCall finishing call");
            handled = Telephony.getInstance(this).endCall();
        } else {
            logger.debug("handleEndCall invalid call id: {} Drop the command", callId);
            handled = true;
        }

        return handled;
    }

    private void handleSignedOut() {
        logger.debug("handleSignedOut");
        SfCTIApplication.logout(getApplicationContext(), null, false, true);
    }

    private boolean validateCallId(String callId) {
        logger.debug("validateCallId {}", callId);
        CallManager callManager = CallManager.getInstance(this);
        String activeCallId = callManager.getActiveTaskId();

        // Both ids must be non-empty and equal. With no active call id, every answer or reject
        // command fails this check and is dropped.
        return !TextUtils.isEmpty(callId) &&
                !TextUtils.isEmpty(activeCallId) &&
                TextUtils.areEqual(callId, activeCallId);
    }

    @Override
    public void onSendError(String msgID, String error) {
        logger.debug("onSendError {} {}", msgID, error);
        // The send and deletion callbacks only log and then defer to the base class.
        super.onSendError(msgID, error);
    }

    @Override
    public void onDeletedMessages() {
        logger.debug("onDeletedMessages ");
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String msgID) {
        logger.debug("onMessageSent {}", msgID);
        super.onMessageSent(msgID);
    }
}

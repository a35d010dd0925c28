/*
 * Checks how the app carries out commands pushed from the org. Each test makes a command for a
 * phone id with org.createCommand and delivers it with Host.push. It then waits in result until
 * the org records an outcome for the command's id, such as "ok" or "not_supported". signedIn signs
 * in and calls Host.phoneApp, then returns the current phone id that commands must name. token
 * reads the push registration id the org holds for a phone.
 */
package com.zenriro.sfcti.android.service;

import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.google.android.gms.iid.InstanceID;
import com.zenriro.sfcti.android.AppTest;
import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.HostCallLog;
import com.zenriro.sfcti.android.call.CallManager;
import com.zenriro.sfcti.android.sf.CurrentUser;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushCommandTest extends AppTest {
    private static final String JOHN = "+1 415 555 0101";

    /**
     * Commands for any other phone id are never answered, as the second test shows.
     */
    private String signedIn() throws Exception {
        Host.signedIn(org);
        Host.phoneApp();
        return CurrentUser.current().getPhoneId();
    }

    /**
     * Waits in Host.idleUntil until the org has a result for this command's id, so it is only
     * called for a command that gets an answer.
     */
    private String result(Map<String, String> command) {
        Host.idleUntil(() -> org.getCommandResults().containsKey(command.get("id")));
        return org.getCommandResults().get(command.get("id"));
    }

    /**
     * Returns null when no phone on the org has this id.
     */
    private Object token(String phoneId) {
        for (Map<String, Object> phone : org.getPhones()) {
            if (phone.get("id").equals(phoneId)) {
                return phone.get("gcmRegistrationId");
            }
        }
        return null;
    }

    @Test
    public void startCallDialsTheNumber() throws Exception {
        Map<String, String> command = org.createCommand(signedIn(), "start_call", Map.of("number", JOHN));
        Host.push(command);
        assertEquals("ok", result(command));
        Intent call = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is read from the call data's scheme-specific part, with surrounding
        // spaces trimmed.
        assertEquals(JOHN, call.getData().getSchemeSpecificPart().trim());
    }

    @Test
    public void aPushForAnotherPhoneIsIgnoredAndAnUndialableNumberIsNotSupported() throws Exception {
        String phoneId = signedIn();
        // Clears earlier starts so the null below shows that neither command dialled.
        shadowOf(Host.app()).clearNextStartedActivities();
        Map<String, String> other = org.createCommand(org.addPhone("other-device", "Other"), "start_call", Map.of("number", JOHN));
        Host.push(other);
        // A sip address cannot be dialled, so this command's result is not_supported.
        Map<String, String> undialable = org.createCommand(phoneId, "start_call", Map.of("number", "sip:john@example.com"));
        Host.push(undialable);
        assertEquals("not_supported", result(undialable));
        // By the time the later command has its result, the earlier one for the other phone still
        // has none.
        assertFalse(org.getCommandResults().containsKey(other.get("id")));
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void answerAndRejectActOnTheRingingCallTheyName() throws Exception {
        String phoneId = signedIn();
        HostCallLog.phoneState(EXTRA_STATE_RINGING, JOHN);
        Host.idleUntil(() -> CallManager.getInstance(Host.app()).getActiveTaskId() != null);
        // The org's active-call id for the ringing call is what answer and reject name as call_id.
        String callId = (String) org.getActiveCalls().get(0).get("id");

        // On API 35 the reflective ITelephony call fails: only the telecom media session can take the key.
        Map<String, String> answer = org.createCommand(phoneId, "answer", Map.of("call_id", callId));
        Host.push(answer);
        assertEquals("not_supported", result(answer));
        Host.telecomSession();
        // A new command is needed, because the first answer's id already has its result.
        Map<String, String> again = org.createCommand(phoneId, "answer", Map.of("call_id", callId));
        Host.push(again);
        assertEquals("ok", result(again));

        Map<String, String> reject = org.createCommand(phoneId, "reject", Map.of("call_id", callId));
        Host.push(reject);
        assertEquals("ok", result(reject));
        List<Intent> sent = shadowOf(Host.app()).getBroadcastIntents();
        // Reject is seen as the last broadcast sent, which carries a KeyEvent with
        // KEYCODE_ENDCALL.
        KeyEvent key = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_ENDCALL, key.getKeyCode());
    }

    @Test
    public void signedOutSignsTheUserOut() throws Exception {
        Host.push(org.createCommand(signedIn(), "signed_out", Map.of()));
        // After signed_out, no account of this type is left, and notification 100 is posted.
        Host.idleUntil(() -> AccountManager.get(Host.app()).getAccountsByType("com.zenriro.csi.android.salesforce_account").length == 0);
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(100));
    }

    @Test
    public void aRefreshedPushTokenIsRegisteredWithThePhone() throws Exception {
        // A one-element array lets the anonymous receiver count calls; it is registered before
        // sign-in so the first registration is counted too.
        int[] registered = new int[1];
        LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                registered[0]++;
            }
        }, new IntentFilter("com.zenriro.sfcti.android.service.RestService.ACTION_DEVICE_REGISTERED"));
        String phoneId = signedIn();
        Host.idleUntil(() -> registered[0] == 1);
        Object first = token(phoneId);

        // A new token leads to a second registration, after which the org holds the token
        // InstanceID now returns, not the first one.
        Host.newPushToken();
        Host.idleUntil(() -> registered[0] == 2);
        assertNotEquals(first, token(phoneId));
        assertEquals(InstanceID.getInstance(Host.app()).getToken("YOUR_GCM_SENDER_ID", "GCM"), token(phoneId));
    }
}

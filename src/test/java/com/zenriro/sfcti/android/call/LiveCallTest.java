/*
 * Drives phone-state broadcasts through HostCallLog and checks the active-call records the org
 * gets as a call rings, connects and ends. The first test follows an incoming call and then an
 * outgoing one, checks that ringing ≤ connected ≤ finished, and checks that the two calls get
 * separate ids. The second test checks that a ring with no number and a second ring during a
 * connected call add no record and do not change the current one. activeCall reads the org's list
 * by position, with 0 the first call created.
 */
package com.zenriro.sfcti.android.call;

import android.app.NotificationManager;
import android.content.Context;

import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.HostCallLog;
import com.zenriro.sfcti.android.sf.CurrentUser;

import java.util.Map;

import org.junit.Test;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveCallTest extends CallTest {
    static final String JOHN = "+1 415 555 0101", SARAH = "+1 212 555 0177";

    /**
     * Throws if the org has fewer calls, so each caller first waits for the list to reach that
     * size.
     */
    private Map<String, Object> activeCall(int index) {
        return org.getActiveCalls().get(index);
    }

    @Test
    public void anIncomingAndAnOutgoingCallAreCreatedThenUpdatedOnTheOrg() throws Exception {
        Host.signedIn(org);
        String phoneId = CurrentUser.current().getPhoneId();

        HostCallLog.phoneState(EXTRA_STATE_RINGING, JOHN);
        Host.idleUntil(() -> org.getActiveCalls().size() == 1);
        Map<String, Object> call = activeCall(0);
        assertEquals(true, call.get("incoming"));
        assertEquals(JOHN, call.get("phoneNumber"));
        assertEquals(phoneId, call.get("phoneId"));
        // Only RINGING has been sent, so connectedTime must not be there yet.
        assertTrue(call.containsKey("ringingTime") && !call.containsKey("connectedTime"));

        HostCallLog.phoneState(EXTRA_STATE_OFFHOOK, JOHN);
        Host.idleUntil(() -> activeCall(0).containsKey("connectedTime"));
        HostCallLog.phoneState(EXTRA_STATE_IDLE, JOHN);
        Host.idleUntil(() -> activeCall(0).containsKey("finishedTime"));
        call = activeCall(0);
        assertTrue((long) call.get("ringingTime") <= (long) call.get("connectedTime"));
        assertTrue((long) call.get("connectedTime") <= (long) call.get("finishedTime"));

        // An outgoing call has no RINGING step: the dial, then OFFHOOK, should already give it a
        // connectedTime.
        HostCallLog.outgoingCall(SARAH);
        HostCallLog.phoneState(EXTRA_STATE_OFFHOOK, SARAH);
        Host.idleUntil(() -> org.getActiveCalls().size() == 2);
        call = activeCall(1);
        assertEquals(false, call.get("incoming"));
        assertEquals(SARAH, call.get("phoneNumber"));
        assertTrue(call.containsKey("connectedTime"));
        HostCallLog.phoneState(EXTRA_STATE_IDLE, SARAH);
        Host.idleUntil(() -> activeCall(1).containsKey("finishedTime"));
        assertEquals(2, org.getActiveCalls().size());
        // Two calls make two records, never one record updated twice.
        assertFalse(activeCall(0).get("id").equals(activeCall(1).get("id")));
    }

    @Test
    public void aStateWithoutANumberAndARingDuringACallAreSkipped() throws Exception {
        Host.signedIn(org);
        // Dropped: a ringing state without a number creates no record, so JOHN's call is the only
        // one.
        HostCallLog.phoneState(EXTRA_STATE_RINGING, null);
        HostCallLog.phoneState(EXTRA_STATE_RINGING, JOHN);
        Host.idleUntil(() -> org.getActiveCalls().size() == 1);
        HostCallLog.phoneState(EXTRA_STATE_OFFHOOK, JOHN);
        // SARAH rings while JOHN's call is off hook; this must neither add a second record nor
        // replace JOHN's number.
        HostCallLog.phoneState(EXTRA_STATE_RINGING, SARAH);
        HostCallLog.phoneState(EXTRA_STATE_IDLE, JOHN);
        Host.idleUntil(() -> activeCall(0).containsKey("finishedTime"));
        assertEquals(1, org.getActiveCalls().size());
        assertEquals(JOHN, activeCall(0).get("phoneNumber"));
        assertTrue(activeCall(0).containsKey("connectedTime"));
        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 103 still opens for JOHN's number, so SARAH's ring did not
        // replace the call it is built from.
        assertEquals(JOHN, shadowOf(shadowOf(notifications).getNotification(103).contentIntent).getSavedIntent().getStringExtra("phoneNumber"));
    }
}

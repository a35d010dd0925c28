/*
 * Checks that rows in the device call log become call reports on the org, are matched to the
 * active calls the app created, and leave the org once they leave the call log. Each test signs
 * in, sets up calls and call-log rows through Host and HostCallLog, and runs after so the app's
 * delayed service work is delivered and the clock moves on. It then polls Host.idleUntil until the
 * org's reports and the app's local report rows reach the expected counts.
 */
package com.zenriro.sfcti.android.call;

import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CallLog;

import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.HostCallLog;
import com.zenriro.sfcti.android.provider.CallReportContract;
import com.zenriro.sfcti.android.sf.CurrentUser;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CallLogSyncTest extends CallTest {
    /**
     * UNKNOWN gets a call-log row but no call, so its report must stay without an activeCallId.
     */
    static final String JOHN = "+1 415 555 0101", SARAH = "+1 212 555 0177", TOM = "+1 503 555 0120", UNKNOWN = "+1 555 0199 000";

    /**
     * Counts the app's own report rows that match a SQL selection, and null counts them all; the
     * tests wait for no rows with dirty = 1 before reading the org.
     */
    private static int localReports(String selection) {
        try (Cursor cursor = Host.app().getContentResolver().query(CallReportContract.CONTENT_URI, null, selection, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Returns the first org report whose field equals value, or null when none does; value must
     * not be null, since equals is called on it.
     */
    private Map<String, Object> report(String key, Object value) {
        for (Map<String, Object> report : org.getCallReports()) {
            if (value.equals(report.get(key))) {
                return report;
            }
        }
        return null;
    }

    /** A finished call the org knows as the active call taskId, as CallManager hands it on. */
    private static void finished(String taskId, String number, int type, long start, int seconds) {
        // A call that lasted any seconds is connected at once and finished that many seconds later
        // on the elapsed clock, so its duration is seconds; with zero it is never connected, as
        // TOM's missed call is.
        Call call = Call.create(number, type, start, SystemClock.elapsedRealtime());
        if (seconds > 0) {
            call.setConnectedTime(SystemClock.elapsedRealtime());
        }
        // This id is what a matching report must carry as activeCallId, and it is what the
        // unmatched store lists otherwise.
        call.setTaskId(taskId);
        // The multiplication uses 1000L so it is done in long.
        call.finish(SystemClock.elapsedRealtime() + seconds * 1000L);
        CallReporter.getInstance(Host.app()).enqueueCall(call);
    }

    @Test
    public void theCallLogIsMatchedToTheActiveCallsThenUploadedAndRemovedInBatches() throws Exception {
        Host.signedIn(org);
        long start = System.currentTimeMillis();
        // The call rings, is answered and hangs up after 42 s of looper time; the wait below makes
        // sure the org's active call has finished before its log row appears.
        call(JOHN, true, 42);
        Host.idleUntil(() -> org.getActiveCalls().size() == 1 && org.getActiveCalls().get(0).containsKey("finishedTime"));
        // Same number, start and 42 s as the live call, so this row can match it; its id is kept
        // to remove it later.
        long johnsCall = HostCallLog.add(JOHN, CallLog.Calls.INCOMING_TYPE, start, 42, "John Miller");
        // An hour old and missed, with no call behind it.
        HostCallLog.add(UNKNOWN, CallLog.Calls.MISSED_TYPE, start - 3600000, 0, null);
        after(Duration.ofSeconds(5));
        Host.idleUntil(() -> report("phoneNumber", JOHN) != null && report("phoneNumber", JOHN).get("activeCallId") != null
                && report("phoneNumber", UNKNOWN) != null);

        Map<String, Object> john = report("phoneNumber", JOHN);
        assertEquals(org.getActiveCalls().get(0).get("id"), john.get("activeCallId"));
        assertEquals(CurrentUser.current().getPhoneId(), john.get("phoneId"));
        assertEquals(true, john.get("incoming"));
        // The call log's 42 s go up as milliseconds: 42 × 1000 = 42000.
        assertEquals(42000, ((Number) john.get("duration")).longValue());
        assertEquals(start, ((Number) john.get("startTime")).longValue());
        assertEquals("John Miller", john.get("name"));
        assertNull(report("phoneNumber", UNKNOWN).get("activeCallId"));
        // A missed call is reported as incoming.
        assertEquals(true, report("phoneNumber", UNKNOWN).get("incoming"));

        // Removing John's row should remove his report from the org and locally, leaving only
        // UNKNOWN's report: 1 on each side.
        HostCallLog.remove(johnsCall);
        after(Duration.ofSeconds(5));
        Host.idleUntil(() -> report("phoneNumber", JOHN) == null && localReports(null) == 1);
        assertEquals(1, org.getCallReports().size());
    }

    @Test
    public void aReportTakesTheClosestCallOfItsTypeAndNumberWithinAMinute() throws Exception {
        Host.signedIn(org);
        long t = System.currentTimeMillis();
        // The four calls ended 10, 5, 3⅓ and 1⅔ minutes ago: 600000, 300000, 200000 and 100000 ms
        // before t.
        finished("00T5g0000000901AAA", JOHN, 1, t - 600000, 40);
        finished("00T5g0000000902AAA", JOHN, 1, t - 300000, 40);
        finished("00T5g0000000903AAA", SARAH, 2, t - 200000, 10);
        finished("00T5g0000000904AAA", TOM, 1, t - 100000, 0);
        HostCallLog.add(JOHN, CallLog.Calls.INCOMING_TYPE, t - 280000, 42, null);  // 20 s + 2 s from the second
        HostCallLog.add(JOHN, CallLog.Calls.INCOMING_TYPE, t - 539000, 40, null);  // 61 s from the first: none
        // This row starts 5 s after SARAH's outgoing call at t − 200000 and lasts 99 s against 10,
        // yet it still takes that call; the number is also written without spaces or plus sign.
        HostCallLog.add("2125550177", CallLog.Calls.OUTGOING_TYPE, t - 195000, 99, null);  // outgoing: time only
        // Same number and the exact start of SARAH's call, but the direction differs, so it is not
        // matched.
        HostCallLog.add(SARAH, CallLog.Calls.INCOMING_TYPE, t - 200000, 10, null);  // other direction: none
        HostCallLog.add(TOM, CallLog.Calls.MISSED_TYPE, t - 100000, 0, null);
        after(Duration.ofSeconds(5));
        Host.idleUntil(() -> org.getCallReports().size() == 5 && localReports("dirty = 1") == 0);

        assertEquals("00T5g0000000902AAA", report("startTime", t - 280000).get("activeCallId"));
        assertNull(report("startTime", t - 539000).get("activeCallId"));
        assertEquals("00T5g0000000903AAA", report("startTime", t - 195000).get("activeCallId"));
        assertNull(report("startTime", t - 200000).get("activeCallId"));
        assertEquals("00T5g0000000904AAA", report("startTime", t - 100000).get("activeCallId"));
        // Only the first JOHN call is left in the store: the three calls that took a report are
        // gone from it.
        List<CallEntry> unmatched = CallEntryPreferencesStore.getInstance(Host.app()).getAll();
        assertEquals(1, unmatched.size());
        assertEquals("00T5g0000000901AAA", unmatched.get(0).getCallId());
    }

    @Test
    public void moreThanFiftyReportsGoUpAndAreRemovedInSeveralBatches() throws Exception {
        Host.signedIn(org);
        long t = System.currentTimeMillis();
        long[] removed = new long[55];
        // Sixty outgoing rows a minute apart, each with its own number; only the first 55 ids are
        // kept for removal.
        for (int i = 0; i < 60; i++) {
            long id = HostCallLog.add("+1 415 555 " + (1000 + i), CallLog.Calls.OUTGOING_TYPE, t - i * 60000L, i, null);
            if (i < 55) {
                removed[i] = id;
            }
        }
        after(Duration.ofSeconds(5));
        Host.idleUntil(() -> org.getCallReports().size() == 60 && localReports("dirty = 1") == 0);
        HostCallLog.remove(removed);
        after(Duration.ofSeconds(5));
        // Both 60 and 55 are over the fifty the test name refers to; 60 − 55 = 5 reports must be
        // left on the org and locally.
        Host.idleUntil(() -> org.getCallReports().size() == 5 && localReports(null) == 5);
    }
}

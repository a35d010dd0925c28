/*
 * Checks the call history screen built from the device call log. Calls are shown in groups, and
 * tapping a single call starts PostLogCallTransparentActivity with that call's number, date,
 * duration and type. From a contact's detail screen, "log call" lists only that contact's calls,
 * and a chosen outgoing call is logged as a new task for the contact. Inherited CallTest helpers
 * choose the task option, close the log screen and read what was logged.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.content.Intent;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.HostCallLog;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.call.CallTest;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.ui.activity.MainActivity;
import com.zenriro.sfcti.android.ui.activity.PostLogCallTransparentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HistoryFragmentTest extends CallTest {
    /**
     * These numbers are the fixture contacts' phones, so the call log entries below resolve to
     * those contacts.
     */
    static final String JOHN = "0035g00000Lm3AaAAJ", JOHN_PHONE = "+1 415 555 0101", SARAH_MOBILE = "+1 212 555 0177";
    /**
     * One hour in milliseconds, 60 × 60 × 1000, matching call log dates.
     */
    static final long HOUR = 3600000;

    private static ExpandableListView list(MainActivity main) {
        return (ExpandableListView) main.findViewById(R.id.history_list);
    }

    /** A text of a group's row as the list shows it. */
    private static String text(MainActivity main, int group, int id) {
        // getGroupView builds a fresh row for the group, with no view to reuse, so its texts can
        // be read without scrolling.
        View row = list(main).getExpandableListAdapter().getGroupView(group, false, null, list(main));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theCallsAreShownGroupedAndTheOneChosenForAContactIsLogged() throws Exception {
        Host.signedIn(org);
        // Waits for the first sync to bring a known task before any call is added.
        Host.idleUntil(() -> task("00T5g00000Rt9KaEAJ") != null);
        long now = System.currentTimeMillis();
        HostCallLog.add(JOHN_PHONE, CallLog.Calls.OUTGOING_TYPE, now - 3 * HOUR, 60, "John Miller");
        HostCallLog.add(SARAH_MOBILE, CallLog.Calls.INCOMING_TYPE, now - 2 * HOUR, 30, "Sarah Chen");
        HostCallLog.add(JOHN_PHONE, CallLog.Calls.INCOMING_TYPE, now - HOUR, 125, "John Miller");
        HostCallLog.add(JOHN_PHONE, CallLog.Calls.MISSED_TYPE, now - HOUR / 2, 0, "John Miller");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.history_menu_item).performClick();
        // Newest first, the calls are a missed and an incoming call from JOHN_PHONE, then
        // SARAH_MOBILE, then an outgoing call to JOHN_PHONE; neighbouring calls from one number
        // merge, giving three groups, the first with "2 calls".
        Host.idleUntil(() -> list(main) != null && list(main).getExpandableListAdapter().getGroupCount() == 3);
        assertEquals("John Miller", text(main, 0, R.id.call_name));
        assertEquals("2 calls", text(main, 0, R.id.call_logged_message_textview));
        assertEquals("Sarah Chen", text(main, 1, R.id.call_name));

        // A single call is logged when tapped.
        list(main).performItemClick(list(main).getChildAt(1), 1, 0);
        Intent log = shadowOf(main).getNextStartedActivity();
        assertEquals(PostLogCallTransparentActivity.class.getName(), log.getComponent().getClassName());
        assertEquals(SARAH_MOBILE, log.getStringExtra("phoneNumber"));
        assertEquals(now - 2 * HOUR, log.getLongExtra("date", -1));
        assertEquals(30, log.getLongExtra("duration", -1));
        assertEquals(CallLog.Calls.INCOMING_TYPE, log.getLongExtra("call_type", -1));

        // John's "log call": only his calls; the oldest, an outgoing one, logs a new task for him.
        main.addFragmentToBackStack(ContactDetailFragment.newInstance(CurrentUser.current().getAccount().getDbUserId(), JOHN));
        idle();
        main.findViewById(R.id.contact_log_call).performClick();
        // Waits for the history screen with the contact's calls in one group, holding all three of
        // them.
        Host.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HistoryFragment
                && list(main).getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(3, list(main).getExpandableListAdapter().getChildrenCount(0));
        list(main).expandGroup(0);
        idle();
        // With group 0 expanded, list positions 1 to 3 are its children, so position 3 is its last
        // call, the outgoing one made three hours ago.
        list(main).performItemClick(list(main).getChildAt(3), 3, 0);
        log = shadowOf(main).getNextStartedActivity();
        assertEquals(JOHN, log.getStringExtra("person_id"));

        FragmentActivity chooser = Robolectric.buildActivity(PostLogCallTransparentActivity.class, log).setup().get();
        idle();
        // Picks the first option in the chooser; backing out of the log screen then saves the
        // call.
        choose(chooser, 0);
        logCallScreen(chooser).onBackPressed();
        // The logged call keeps the outgoing call's type and its 60 seconds.
        assertEquals("Outbound", logged(JOHN).getAsString("call_type"));
        assertEquals(60, (int) logged(JOHN).getAsInteger("call_duration_in_seconds"));
    }
}

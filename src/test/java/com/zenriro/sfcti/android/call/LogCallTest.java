/*
 * Follows a finished call from the notification that comes after it to a task saved on the device.
 * tapNotification builds PostLogCallTransparentActivity from that notification's saved intent, and
 * the activity then shows a contact or task choice or starts MainActivity. choose and
 * logCallScreen from CallTest step through those screens. Pressing back on the log-call screen
 * saves the task, and assertLogged checks the local row: completed, closed, of the given call type
 * and duration, dated today. signedInAndSynced waits until the org task JOHNS_CALL is in the local
 * database, so each test starts with it.
 */
package com.zenriro.sfcti.android.call;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.data.model.v1.Person;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.ui.activity.MainActivity;
import com.zenriro.sfcti.android.ui.activity.PostLogCallTransparentActivity;
import com.zenriro.sfcti.android.ui.dialogs.ContactSelectionDialog;
import com.zenriro.sfcti.android.ui.dialogs.PhonesSelectionDialog;
import com.zenriro.sfcti.android.ui.dialogs.TaskSelectionDialog;
import com.zenriro.sfcti.android.ui.fragment.TaskCreationFragment;
import com.zenriro.sfcti.android.ui.fragment.TaskDetailFragment;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogCallTest extends CallTest {
    /**
     * JOHN is used as a task's who_id and JOHNS_CALL as a task _id.
     */
    static final String JOHN = "0035g00000Lm3AaAAJ", JOHNS_CALL = "00T5g00000Rt9KaEAJ";

    private void signedInAndSynced() throws Exception {
        Host.signedIn(org);
        Host.idleUntil(() -> task(JOHNS_CALL) != null);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the log-call notification: the activity it opens, with its choice or the screen it starts. */
    private static FragmentActivity tapNotification() {
        // Builds the activity with the intent the notification would fire and then cancels the
        // notification, so a later getNotification(103) only finds one posted after this.
        FragmentActivity chooser = Robolectric.buildActivity(PostLogCallTransparentActivity.class,
                shadowOf(shadowOf(notifications()).getNotification(103).contentIntent).getSavedIntent()).setup().get();
        notifications().cancel(103);
        idle();
        return chooser;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * The first fragment is the dialog on show; after choose, another dialog may take its place.
     */
    private static Fragment choice(FragmentActivity chooser) {
        return chooser.getSupportFragmentManager().getFragments().get(0);
    }

    static void assertLogged(ContentValues task, String callType, int seconds) {
        assertEquals("Completed", task.getAsString("status"));
        assertEquals(1, (int) task.getAsInteger("is_closed"));
        assertEquals(callType, task.getAsString("call_type"));
        assertEquals(seconds, (int) task.getAsInteger("call_duration_in_seconds"));
        // activity_date is read as a date in UTC and compared with today's local date.
        assertEquals(LocalDate.now(), new LocalDate(task.getAsLong("activity_date"), DateTimeZone.UTC));
    }

    @Test
    public void aCallMadeFromATaskIsLoggedOnThatTaskWithItsDurationAndType() throws Exception {
        signedInAndSynced();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.addFragmentToBackStack(TaskDetailFragment.newInstance(CurrentUser.current().getAccount().getDbUserId(), JOHNS_CALL));
        idle();
        // The call button shows a phone choice as the second fragment; tapping its first row dials
        // that phone.
        main.findViewById(R.id.contact_call).performClick();
        idle();
        PhonesSelectionDialog phones = (PhonesSelectionDialog) main.getSupportFragmentManager().getFragments().get(1);
        ListView list = (ListView) phones.getDialog().findViewById(R.id.phones_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The tel URI carries the number percent-encoded: "+1 415 555 0101" becomes %2B1 for the
        // plus and %20 for each space.
        assertEquals("tel:%2B1%20415%20555%200101", shadowOf(main).getNextStartedActivity().getDataString());

        // The call made from the task leads straight to that task's detail, with no contact or
        // task choice in between.
        call("+1 415 555 0101", false, 42);
        MainActivity logCall = logCallScreen(tapNotification());
        assertTrue(shown(logCall) instanceof TaskDetailFragment);
        logCall.onBackPressed();
        assertLogged(task(JOHNS_CALL), "Outbound", 42);
    }

    @Test
    public void theCallersContactAndOpenTaskAreChosenOrANewTaskLogsTheCall() throws Exception {
        signedInAndSynced();
        // The search gives each person found the number of its account.
        try (Cursor found = Person.findByPhoneNumbers(CurrentUser.current().getDatabase(), "+1 415 555 0101", null, null, null, null)) {
            // The test reads the first row without checking that one was found.
            found.moveToFirst();
            assertEquals("+1 415 555 0100", found.getString(found.getColumnIndexOrThrow("AccountPhone")));
        }
        // Several contacts: Laura and John share Northwind's number; John, then a new task.
        call("+1 415 555 0100", true, 75);
        FragmentActivity chooser = tapNotification();
        assertTrue(choice(chooser) instanceof ContactSelectionDialog);
        // Row 2 of the contact choice is John; row 0 of the task choice that follows opens
        // TaskCreationFragment, which makes a new task.
        choose(chooser, 2);
        assertTrue(choice(chooser) instanceof TaskSelectionDialog);
        choose(chooser, 0);
        MainActivity logCall = logCallScreen(chooser);
        assertTrue(shown(logCall) instanceof TaskCreationFragment);
        logCall.onBackPressed();
        // The new task is found as a local task whose who_id is JOHN.
        assertLogged(logged(JOHN), "Inbound", 75);

        // One contact with an open task: the task is chosen at once.
        call("+1 415 555 0101", true, 30);
        chooser = tapNotification();
        assertTrue(choice(chooser) instanceof TaskSelectionDialog);
        // Row 1, after the new-task row 0, is JOHNS_CALL, which then gets this call's 30 s.
        choose(chooser, 1);
        logCallScreen(chooser).onBackPressed();
        assertLogged(task(JOHNS_CALL), "Inbound", 30);

        // No contact: the log-call screen opens for a new task without one.
        call("+1 555 0199 000", true, 5);
        logCall = logCallScreen(tapNotification());
        assertTrue(shown(logCall) instanceof TaskCreationFragment);
        logCall.onBackPressed();
        // With no contact, the new local task has no who_id.
        assertLogged(logged(null), "Inbound", 5);
        // The tapped notices leave one dismissal receiver for the next, not one each.
        assertEquals(1, shadowOf(Host.app()).getReceiversForIntent(
                new Intent("com.zenriro.sfcti.android.ui.notification.LogCallNotification.NOTIFICATION_DELETED")).size());

        // With the settings' call-log switch off, no notification follows a call.
        logCall.findViewById(R.id.settings_menu_item).performClick();
        idle();
        // With the switch turned off, getNotification(103) returns null; tapNotification cancelled
        // the earlier one, so that null means no new notification was posted.
        logCall.findViewById(R.id.call_notification_switch).performClick();
        call("+1 415 555 0101", true, 5);
        assertNull(shadowOf(notifications()).getNotification(103));
    }

    @Test
    public void theChoiceClosesWhenNothingIsLeftToRouteAndSurvivesTurningTheScreen() throws Exception {
        signedInAndSynced();
        // Started without the notification's extras, the activity has nothing to route and
        // finishes at once.
        assertTrue(Robolectric.buildActivity(PostLogCallTransparentActivity.class).setup().get().isFinishing());
        // Turned while the contact choice, then the task choice, is shown: recreated without the
        // extras it read, the screen closes.
        for (String number : new String[] {"+1 415 555 0100", "+1 415 555 0101"}) {
            // The number 0100 leads to the contact choice and 0101 to the task choice, as the
            // previous test shows.
            call(number, true, 5);
            ActivityController<PostLogCallTransparentActivity> chooser = Robolectric.buildActivity(PostLogCallTransparentActivity.class,
                    shadowOf(shadowOf(notifications()).getNotification(103).contentIntent).getSavedIntent()).setup();
            idle();
            // Recreation drops the extras the first instance read, so the new instance finishes.
            chooser.recreate();
            assertTrue(chooser.get().isFinishing());
        }
    }
}

/*
 * Checks tasks created in the app and their trip to the org: a new task from a contact's screen, a
 * follow-up from an existing task, and a task prefilled from a logged phone call. Each test first
 * makes an org task with orgTask, then signs in and syncs. It drives the creation screen, leaves
 * it with back, and reads the result from the local tasks table through created and local. After a
 * sync it reads the org through sent. The local rows are checked only after onBackPressed has left
 * the creation screen.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.widget.DatePicker;

import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.ui.activity.MainActivity;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TaskCreationFragmentTest extends TaskAppTest {

    /** The org's task of John with this subject, once a sync has sent it. */
    private Map<String, Object> sent(String subject) {
        // Matches both the subject and WhoId, so only a task for JOHN counts. Returns null until a
        // sync has created that task on the org.
        return org.getRecords("00T").stream().filter(t -> subject.equals(t.get("Subject")) && JOHN.equals(t.get("WhoId")))
                .findFirst().orElse(null);
    }

    /** The id of the task made in the app with this subject. */
    private static String created(String subject) throws Exception {
        // Only rows flagged is_created_in_app count, so the org task synced in is never returned.
        // Returns null when no such row exists yet.
        try (Cursor cursor = CurrentUser.current().getDatabase().rawQuery(
                "SELECT _id FROM tasks WHERE subject = ? AND is_created_in_app = 1", new String[] {subject})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void newTaskForAContactAndAFollowUpAreSavedAndSentOnTheNextSync() throws Exception {
        String id = orgTask("My call", JOHN);
        signedInAndSynced(id);
        MainActivity main = main();
        // Opens JOHN's contact screen directly and idles so it is shown before its new-task button
        // is tapped.
        main.addFragmentToBackStack(ContactDetailFragment.newInstance(CurrentUser.current().getAccount().getDbUserId(), JOHN));
        idle();
        tap(main, R.id.contact_new_task);
        TaskCreationFragment creation = (TaskCreationFragment) shown(main);
        // The action bar title tells a new task from a follow-up, and the follow-up step below
        // checks the other title.
        assertEquals(main.getString(R.string.task_creation_fragment_actionbar_new_title), main.getActionBar().getTitle());
        // Picks subject item 3, and the saved row is later looked up by the subject Send Quote.
        pick(main, R.id.open_subject_list_imagebutton, 3);
        tap(main, R.id.task_description_item);
        creation.descriptionEditText.setText("Send the contract");
        tap(main, R.id.reminder_date_item);
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        ((DatePicker) dialog().findViewById(R.id.reminder_datePicker)).updateDate(tomorrow.getYear(), tomorrow.getMonthOfYear() - 1, tomorrow.getDayOfMonth());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Back leaves the creation screen and returns to the contact screen, and the local row
        // must exist by then.
        main.onBackPressed();
        assertEquals(ContactDetailFragment.class, shown(main).getClass());
        String quote = created("Send Quote");
        ContentValues row = local(quote);
        assertEquals(JOHN, row.getAsString("who_id"));
        assertEquals("Not Started", row.getAsString("status"));
        // The row is flagged dirty, as an edit not yet sent.
        assertEquals(1, (int) row.getAsInteger("dirty"));

        openTask(main, id);
        // A follow-up opened from the task detail gets the follow-up title.
        tap(main, R.id.task_create_followup_textview);
        assertEquals(main.getString(R.string.task_creation_fragment_actionbar_followup_title), main.getActionBar().getTitle());
        // Item 2 is expected to be the subject Send Letter.
        pick(main, R.id.open_subject_list_imagebutton, 2);
        main.onBackPressed();
        assertEquals(TaskDetailFragment.class, shown(main).getClass());
        assertTrue(created("Send Letter") != null);

        // Done when the org has both and the app has renamed its tasks to the org's ids.
        sync(() -> sent("Send Letter") != null && local(quote) == null);
        // The description typed in the app reached the org.
        assertEquals("Send the contract", sent("Send Quote").get("Description"));
        // After the sync the local task is found under the org's Id and keeps its subject, while
        // the row under the app's id is gone.
        String synced = (String) sent("Send Quote").get("Id");
        assertEquals("Send Quote", local(synced).getAsString("subject"));
        // Its reminder now names the org's id.
        Host.idleUntil(() -> alarm(synced) != null);
    }

    @Test
    public void taskFromACallIsSavedClosedWithTheCallAndSent() throws Exception {
        signedInAndSynced(orgTask("My call", JOHN));
        // A call at 08:00 in a zone 10 hours ahead of UTC, where it is still yesterday.
        DateTimeZone zone = DateTimeZone.getDefault();
        // The default zone is swapped for the call and restored in finally, so later tests keep
        // the original zone even if this one fails.
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(10));
        try {
            // withTimeAtStartOfDay uses the +10 zone, so the call is at 08:00 local, which is
            // 22:00 UTC the day before. The org's ActivityDate must still be the local date.
            callIsLogged(DateTime.now().withTimeAtStartOfDay().plusHours(8));
        } finally {
            DateTimeZone.setDefault(zone);
        }
    }

    private void callIsLogged(DateTime date) throws Exception {
        // Starting MainActivity with these extras opens the creation screen prefilled from an
        // outgoing call to JOHN of 95 seconds.
        Intent call = new Intent(Host.app(), MainActivity.class).putExtra("phoneNumber", "+1 415 555 0101")
                .putExtra("date", date.getMillis()).putExtra("duration", 95L)
                .putExtra("call_type", (long) CallLog.Calls.OUTGOING_TYPE).putExtra("person_id", JOHN);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, call).setup().get();
        TaskCreationFragment creation = (TaskCreationFragment) shown(main);
        // A logged call gives a completed task, and 95 seconds shows as 01:35, that is 1 minute
        // and 35 seconds.
        assertEquals("Completed", creation.statusText.getText().toString());
        assertEquals("01:35", creation.durationText.getText().toString());
        // Item 4 is expected to be the subject Other, which the org is searched for.
        pick(main, R.id.open_subject_list_imagebutton, 4);
        main.onBackPressed();
        // In this case back finishes the whole activity.
        assertTrue(main.isFinishing());

        sync(() -> sent("Other") != null);
        Map<String, Object> task = sent("Other");
        // OUTGOING_TYPE is sent as Outbound and the duration as whole seconds, 95, dated by the
        // call's local date.
        assertEquals("Completed", task.get("Status"));
        assertEquals("Outbound", task.get("CallType"));
        assertEquals(95, task.get("CallDurationInSeconds"));
        assertEquals(date.toLocalDate().toString(), task.get("ActivityDate"));
    }
}

/*
 * Checks the task detail screen against a task made on the org and synced in. It covers each
 * editable field, the duration dialog, discard, a screen rotation, a removed account, delete, and
 * the buttons that open other screens. Edits reach the local tasks row once back is pressed and
 * are flagged dirty, and the next sync must carry them to the org record. duration drives the
 * minutes-and-seconds dialog. The other steps use the taps, picks and dialog presses of
 * TaskAppTest, each of which idles the main looper.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.ui.activity.MainActivity;
import com.zenriro.sfcti.android.ui.dialogs.PhonesSelectionDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskDetailFragmentTest extends TaskAppTest {

    /** Sets minutes and seconds in the duration dialog and presses a button. */
    private static void duration(MainActivity main, int minutes, int seconds, int button) {
        // Sets both pickers before pressing, so the button decides whether minutes*60+seconds is
        // kept. For example, 3 and 20 give the 200 seconds the first test expects on the org,
        // while neutral is used to clear the value.
        tap(main, R.id.task_duration);
        AlertDialog dialog = dialog();
        ((NumberPicker) dialog.findViewById(R.id.minutes_numberpicker)).setValue(minutes);
        ((NumberPicker) dialog.findViewById(R.id.seconds_numberpicker)).setValue(seconds);
        press(dialog, button);
    }

    @Test
    public void eachFieldIsEditedAndBackSavesItForTheNextSync() throws Exception {
        String id = orgTask("My call", JOHN, "Description", "First call");
        signedInAndSynced(id);
        MainActivity main = main();
        TaskDetailFragment detail = openTask(main, id);
        assertEquals("John Miller", detail.nameTextView.getText().toString());
        // No ActivityDate was set on the org, so the header shows no due date.
        assertEquals("No due date", detail.dueDateText.getText().toString());

        tap(main, R.id.task_description_item);
        detail.descriptionEditText.setText("Asked for a quote");
        pick(main, R.id.open_subject_list_imagebutton, 3);
        // Status item 4 closes the task (is_closed becomes 1 and the org gets Completed), and the
        // bottom bar holding the result list becomes visible.
        pick(main, R.id.task_status_item, 4);
        assertEquals(View.VISIBLE, detail.bottomBar.getVisibility());
        pick(main, R.id.open_result_list_imagebutton, 1);
        // A tap on the call type gives Outbound, as the org record shows after the sync.
        tap(main, R.id.task_type);
        duration(main, 3, 20, BUTTON_POSITIVE);
        tap(main, R.id.activity_date_layout);
        LocalDate due = LocalDate.now().plusDays(2);
        ((DatePicker) shadowOf(dialog()).getView()).updateDate(due.getYear(), due.getMonthValue() - 1, due.getDayOfMonth());
        press(dialog(), BUTTON_POSITIVE);
        main.onBackPressed();

        ContentValues row = local(id);
        assertEquals("Send Quote", row.getAsString("subject"));
        assertEquals(1, (int) row.getAsInteger("is_closed"));
        assertEquals(1, (int) row.getAsInteger("dirty"));
        // activity_date is stored as UTC midnight of the chosen day, in epoch milliseconds.
        assertEquals(due.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), (long) row.getAsLong("activity_date"));
        // Back returned to the grid.
        assertEquals(TaskGridFragment.class, shown(main).getClass());

        // Waits until the org has the new subject, then checks the other fields sent with it: 3:20
        // as 200 seconds and the date in ISO yyyy-MM-dd form.
        sync(() -> "Send Quote".equals(org.getRecord(id).get("Subject")));
        Map<String, Object> sent = org.getRecord(id);
        assertEquals("Asked for a quote", sent.get("Description"));
        assertEquals("Completed", sent.get("Status"));
        assertEquals("Left voicemail", sent.get("CallDisposition"));
        assertEquals("Outbound", sent.get("CallType"));
        assertEquals(200, sent.get("CallDurationInSeconds"));
        assertEquals(due.toString(), sent.get("ActivityDate"));
    }

    @Test
    public void aDurationAloneIsSavedAndDiscardRestoresTheReminder() throws Exception {
        // A completed call task with 60 seconds, so the duration row starts filled.
        String id = orgTask("My done", JOHN, "Description", "Reached him", "Status", "Completed",
                "CallType", "Inbound", "CallDurationInSeconds", 60, "CallDisposition", "Reached");
        signedInAndSynced(id);
        MainActivity main = main();
        openTask(main, id);
        duration(main, 2, 0, BUTTON_POSITIVE);
        main.onBackPressed();
        // A duration change alone is saved: 2 minutes become 120 seconds.
        assertEquals(120, (int) local(id).getAsInteger("call_duration_in_seconds"));

        TaskDetailFragment detail = openTask(main, id);
        // Accepts the reminder dialog as it opens, so discard has a reminder to undo.
        tap(main, R.id.reminder_date_item);
        press(dialog(), BUTTON_POSITIVE);
        // Neutral clears the duration, which shows as empty text.
        duration(main, 0, 0, BUTTON_NEUTRAL);
        assertEquals("", detail.durationText.getText().toString());
        // Discard puts back the saved values: the duration reads 02:00 again and the reminder is
        // gone.
        shadowOf(main).clickMenuItem(R.id.action_discard);
        idle();
        assertEquals("02:00", detail.durationText.getText().toString());
        assertEquals("No reminder", detail.reminderText.getText().toString());
        // An edit made after discard saves only that edit: subject item 0 gives Call, the reminder
        // stays unset and the duration stays 120.
        pick(main, R.id.open_subject_list_imagebutton, 0);
        main.onBackPressed();
        ContentValues row = local(id);
        assertEquals("Call", row.getAsString("subject"));
        assertEquals(0, (int) row.getAsInteger("is_reminder_set"));
        assertEquals(120, (int) row.getAsInteger("call_duration_in_seconds"));
    }

    @Test
    public void aDiscardedDurationIsNotSavedWithALaterEdit() throws Exception {
        // No duration is set on the org, so the local column starts null.
        String id = orgTask("My done", JOHN, "Status", "Completed");
        signedInAndSynced(id);
        MainActivity main = main();
        openTask(main, id);
        // The 200 seconds from the dialog are dropped by discard, and saving the later subject
        // pick must not bring them back.
        duration(main, 3, 20, BUTTON_POSITIVE);
        shadowOf(main).clickMenuItem(R.id.action_discard);
        idle();
        pick(main, R.id.open_subject_list_imagebutton, 0);
        main.onBackPressed();
        assertNull(local(id).getAsInteger("call_duration_in_seconds"));
    }

    @Test
    public void aSwitchedCallTypeIsSavedAfterTheScreenTurns() throws Exception {
        String id = orgTask("My done", JOHN, "Status", "Completed", "CallType", "Inbound");
        signedInAndSynced(id);
        // Keeps the controller so the activity can be recreated the way a rotation recreates it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        openTask(screen.get(), id);
        tap(screen.get(), R.id.task_type);
        // recreate builds a new activity from the saved state. The switched call type must survive
        // it and be saved when back is pressed in the new activity.
        MainActivity turned = screen.recreate().get();
        idle();
        turned.onBackPressed();
        assertEquals("Outbound", local(id).getAsString("call_type"));
    }

    @Test
    public void aTaskOpenedAfterTheAccountIsRemovedEndsTheScreen() throws Exception {
        String id = orgTask("My call", JOHN);
        signedInAndSynced(id);
        MainActivity main = main();
        // The fragment is made while the account still exists and is added only after the account
        // is removed.
        TaskDetailFragment detail = TaskDetailFragment.newInstance(CurrentUser.current().getAccount().getDbUserId(), id);
        AccountManager accounts = AccountManager.get(Host.app());
        // Removes the only account through the platform's AccountManager, with no callback.
        accounts.removeAccount(accounts.getAccounts()[0], null, null);
        main.addFragmentToBackStack(detail);
        idle();
        // Showing a task with no account left finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void deleteRemovesTheTaskAndItsAlarm() throws Exception {
        // A reminder tomorrow at 09:30 UTC, so syncing schedules an alarm for this task.
        String id = orgTask("My reminded", JOHN, "IsReminderSet", true,
                "ReminderDateTime", LocalDate.now().plusDays(1) + "T09:30:00Z");
        signedInAndSynced(id);
        // Waits for that alarm before deleting, so its removal can be checked.
        Host.idleUntil(() -> alarm(id) != null);
        MainActivity main = main();
        openTask(main, id);
        tap(main, R.id.task_delete_textview);
        press(dialog(), BUTTON_POSITIVE);
        assertEquals(TaskGridFragment.class, shown(main).getClass());
        assertNull(alarm(id));
        // The local row is kept and marked is_deleted, and the sync then sends IsDeleted to the
        // org.
        assertEquals(1, (int) local(id).getAsInteger("is_deleted"));
        sync(() -> Boolean.TRUE.equals(org.getRecord(id).get("IsDeleted")));
    }

    @Test
    public void callButtonHeaderAndFollowUpOpenTheirScreens() throws Exception {
        String id = orgTask("My call", JOHN);
        // A task with no WhoId, used for the no-contact toasts.
        String nobodys = orgTask("My nobody's", null);
        signedInAndSynced(id);
        MainActivity main = main();
        openTask(main, nobodys);
        tap(main, R.id.contact_call);
        assertEquals(main.getString(R.string.task_detail_fragment_toast_no_contact_assigned), ShadowToast.getTextOfLatestToast());
        tap(main, R.id.contact_details_linearlayout);
        assertEquals(main.getString(R.string.task_detail_fragment_toast_no_contact_associated), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();

        openTask(main, id);
        tap(main, R.id.contact_call);
        // With a contact, the call button opens a PhonesSelectionDialog in the fragment manager.
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PhonesSelectionDialog));
        tap(main, R.id.contact_details_linearlayout);
        assertEquals(ContactDetailFragment.class, shown(main).getClass());
        main.onBackPressed();
        assertEquals(TaskDetailFragment.class, shown(main).getClass());
        tap(main, R.id.task_create_followup_textview);
        // The follow-up is made for the same contact.
        assertEquals(JOHN, ((TaskCreationFragment) shown(main)).task.getWhoId());
    }
}

/*
 * Drives the contact detail screen on the signed-in, synced main screen that MainScreenTest sets
 * up, reading views straight from `main`. It checks that the header fields show the contact. It
 * checks that phone and email rows start a dial or mail intent and that dialing updates the call
 * preferences. It checks that task rows are grouped into date sections by the device's own
 * calendar day and that each row and button opens its screen. It also checks that opening a
 * contact after the account is removed finishes the activity.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.accounts.AccountManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactDetailFragmentTest extends MainScreenTest {

    private String text(int id) {
        // Casts whatever view has this id on `main`, so a non-TextView id fails with
        // ClassCastException and a missing one with NullPointerException.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private ListView sectionList(int section) {
        // Each child of this container is one section view holding its own task ListView, so
        // `section` is simply the child's position.
        ViewGroup sections = (ViewGroup) main.findViewById(R.id.contact_detail_task_list);
        return (ListView) sections.getChildAt(section).findViewById(R.id.contact_task_list_type);
    }

    /** Each task section as "title: subjects". */
    private List<String> sections() {
        List<String> out = new ArrayList<>();
        ViewGroup sections = (ViewGroup) main.findViewById(R.id.contact_detail_task_list);
        for (int i = 0; i < sections.getChildCount(); i++) {
            // The title and a colon start the line, and each subject is added after a space: a
            // section titled Today holding one task Call gives "Today: Call", and an empty section
            // gives the bare title and colon.
            StringBuilder line = new StringBuilder(((TextView) sections.getChildAt(i).findViewById(R.id.task_type_textview)).getText() + ":");
            ListView tasks = sectionList(i);
            for (int t = 0; t < tasks.getAdapter().getCount(); t++) {
                // Adapter items are cursors already moved to row `t`; getColumnIndexOrThrow fails
                // the test if the "subject" column is missing.
                Cursor task = (Cursor) tasks.getAdapter().getItem(t);
                line.append(' ').append(task.getString(task.getColumnIndexOrThrow("subject")));
            }
            out.add(line.toString());
        }
        return out;
    }

    @Test
    public void showsTheContactWhoseRowsCallMailAndOpenTheirScreens() throws Exception {
        openSynced(R.id.contacts_menu_item);
        openContact("John Miller");
        // The four header texts are joined with "|" into one string, so a failing run shows every
        // field at once.
        assertEquals("John Miller|MY CONTACT|Northwind Logistics|john.miller@northwind.example", text(R.id.contact_name)
                + "|" + text(R.id.contact_type_badge) + "|" + text(R.id.account) + "|" + text(R.id.contact_email));
        ListView phones = (ListView) main.findViewById(R.id.contact_phone_list);
        assertEquals(3, phones.getAdapter().getCount());
        // A call task id is stored first so the test can show that dialing from the contact screen
        // clears it and stores the person id instead.
        main.getSharedPreferences("CALL_MANAGER_PREFERENCES", 0).edit().putString("CALL_TASK_ID_KEY", "00T5g00000Rt9KbEAJ").commit();
        // Row 1 is the second of the three phone rows; the expected URI uses Uri.encode because
        // the number's "+" and spaces are escaped in a tel URI.
        shadowOf(phones).performItemClick(1);
        assertEquals("tel:" + Uri.encode("+1 415 555 0199"), shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("0035g00000Lm3AaAAJ", main.getSharedPreferences("CALL_MANAGER_PREFERENCES", 0).getString("CALL_PERSON_ID_KEY", null));
        assertNull(main.getSharedPreferences("CALL_MANAGER_PREFERENCES", 0).getString("CALL_TASK_ID_KEY", null));
        tap(main.findViewById(R.id.contact_email));
        // The started intent only wraps the mail intent in EXTRA_INTENT, so the SENDTO action and
        // mailto data are read from that inner intent.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto:john.miller@northwind.example", mail.getAction() + " " + mail.getDataString());

        // The fixture contact has a single task, due today, so only the Today section is expected.
        assertEquals(List.of("Today: Call"), sections());
        shadowOf(sectionList(0)).performItemClick(0);
        Host.idleUntil(() -> true);
        assertTrue(shown() instanceof TaskDetailFragment);
        // Returning to the detail screen before each tap makes sure every button below is pressed
        // on that screen, not on the one it opened.
        back();
        tap(main.findViewById(R.id.contact_new_task));
        assertTrue(shown() instanceof TaskCreationFragment);
        back();
        tap(main.findViewById(R.id.contact_log_call));
        assertTrue(shown() instanceof HistoryFragment);
        back();
        shadowOf(main).clickMenuItem(R.id.action_edit);
        Host.idleUntil(() -> true);
        assertTrue(shown() instanceof ContactEditFragment);
    }

    @Test
    public void taskSectionsFollowTheUsersCalendarDayWestOfUtc() throws Exception {
        // Both the java.util and the Joda default zones are saved here and set below, so whichever
        // one the app reads sees the same zone; finally puts both back for later tests.
        TimeZone zone = TimeZone.getDefault();
        DateTimeZone jodaZone = DateTimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        DateTimeZone.setDefault(DateTimeZone.forID("America/Los_Angeles"));
        try {
            // Today is taken in Los Angeles, not UTC. At 02:00 UTC, for example, it is still the
            // previous day there, so a UTC-based grouping would put these tasks in the wrong
            // sections.
            LocalDate today = LocalDate.now(ZoneId.of("America/Los_Angeles"));
            // createRecord returns the new record's id, which links each task below to this
            // contact through WhoId.
            String quinn = org.createRecord("003", Map.of("LastName", "Quinn"));
            // Without an ActivityDate this task is expected under Someday; the Completed task is
            // dated today but is expected under Completed, so status wins over date.
            org.createRecord("00T", Map.of("WhoId", quinn, "Subject", "Later", "Status", "Not Started"));
            org.createRecord("00T", Map.of("WhoId", quinn, "Subject", "Done", "Status", "Completed", "ActivityDate", today.toString()));
            org.createRecord("00T", Map.of("WhoId", quinn, "Subject", "Tomorrow", "Status", "Not Started", "ActivityDate", today.plusDays(1).toString()));
            org.createRecord("00T", Map.of("WhoId", quinn, "Subject", "Now", "Status", "Not Started", "ActivityDate", today.toString()));
            org.createRecord("00T", Map.of("WhoId", quinn, "Subject", "Late", "Status", "Not Started", "ActivityDate", today.minusDays(1).toString()));
            openSynced(R.id.contacts_menu_item);
            openContact("Quinn");
            // Tasks were created in a mixed order, yet sections must come out Overdue, Today,
            // Next, Someday, Completed, so the screen sets the order itself.
            assertEquals(List.of("Overdue: Late", "Today: Now", "Next: Tomorrow", "Someday: Later", "Completed: Done"), sections());
        } finally {
            TimeZone.setDefault(zone);
            DateTimeZone.setDefault(jodaZone);
        }
    }

    @Test
    public void aContactOpenedAfterTheAccountIsRemovedEndsTheScreen() throws Exception {
        openSynced(R.id.contacts_menu_item);
        // Waits for the contact row to be listed before the account goes, so openContact still has
        // a row to click.
        Host.idleUntil(() -> rows().contains("John Miller"));
        AccountManager accounts = AccountManager.get(Host.app());
        // The null callback and handler start the removal without waiting on its future.
        accounts.removeAccount(accounts.getAccounts()[0], null, null);
        openContact("John Miller");
        // The detail screen, finding no account, must finish the whole activity.
        assertTrue(main.isFinishing());
    }
}

/*
 * Checks the task grid: navigation filters and search narrow the listed tasks, a row tap opens the
 * task, swipe buttons call, text or mail the task's contact, and the tutorial shows only on the
 * first start. The grid is read through its SimpleCursorAdapter. tasks waits for a cursor, and
 * mine lists subjects starting with "My " in cursor order, either as they stand or after a change
 * has swapped the cursor. row builds one row's view by subject. Since only "My " subjects are
 * listed, other tasks in the grid do not affect the asserted lists.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.ui.activity.MainActivity;
import com.zenriro.sfcti.android.ui.dialogs.SMSCallDialogFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskGridFragmentTest extends TaskAppTest {

    private static SimpleCursorAdapter tasks(MainActivity main) {
        // Waits until the adapter holds a cursor, which may still be null right after the screen
        // starts.
        SimpleCursorAdapter adapter = (SimpleCursorAdapter) ((GridView) main.findViewById(R.id.gridView)).getAdapter();
        Host.idleUntil(() -> adapter.getCursor() != null);
        return adapter;
    }

    /** The grid's tasks that this test made, in the grid's order, once the change has reloaded it. */
    private static List<String> mine(MainActivity main, Runnable change) {
        // Remembers the current cursor so that a reload shows up as a different cursor object. The
        // change must cause a new cursor, or the wait cannot succeed.
        Cursor before = tasks(main).getCursor();
        change.run();
        Host.idleUntil(() -> tasks(main).getCursor() != before);
        return mine(main);
    }

    /** The grid's tasks that this test made, in the grid's order. */
    private static List<String> mine(MainActivity main) {
        List<String> subjects = new ArrayList<>();
        Cursor cursor = tasks(main).getCursor();
        // moveToPosition(-1) rewinds the cursor before the loop, since an earlier read may have
        // left it elsewhere.
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            String subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
            if (subject.startsWith("My ")) {
                subjects.add(subject);
            }
        }
        return subjects;
    }

    private static View row(MainActivity main, String subject) {
        Cursor cursor = tasks(main).getCursor();
        // moveToPosition returns false past the last row, which ends the search. A subject that is
        // not found fails the test with that subject as the message.
        for (int position = 0; cursor.moveToPosition(position); position++) {
            if (subject.equals(cursor.getString(cursor.getColumnIndexOrThrow("subject")))) {
                // Builds a fresh row view through the adapter rather than taking a child of the
                // grid.
                return tasks(main).getView(position, null, (GridView) main.findViewById(R.id.gridView));
            }
        }
        throw new AssertionError(subject);
    }

    @Test
    public void filtersAndSearchNarrowTheGridAndATapOpensTheTask() throws Exception {
        // 20:00 in a zone 5 hours behind UTC, where it is already tomorrow.
        DateTimeZone zone = DateTimeZone.getDefault();
        // With the zone at UTC-5 and the clock fixed at 20:00 there, UTC reads 01:00 on the next
        // day. The grid must still treat the local date as today.
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(-5));
        DateTimeUtils.setCurrentMillisFixed(new LocalDate().toDateTime(new LocalTime(20, 0)).getMillis());
        try {
            // today is read after the zone and clock are set, so it is the local date at 20:00
            // UTC-5.
            LocalDate today = LocalDate.now();
            orgTask("My past", JOHN, "ActivityDate", today.minusDays(1).toString());
            String now = orgTask("My now", JOHN, "ActivityDate", today.toString());
            orgTask("My soon", JOHN, "ActivityDate", today.plusDays(1).toString());
            orgTask("My someday", JOHN);
            signedInAndSynced(now);
            MainActivity main = main();
            String[] views = {"My now", "My past", "My soon", "My someday"};
            // Navigation items 1 to 4 each show exactly one of the four tasks, in the order of
            // views: now, past, soon, someday.
            for (int position = 1; position <= 4; position++) {
                int p = position;
                assertEquals(List.of(views[p - 1]), mine(main, () -> main.getActionBar().setSelectedNavigationItem(p)));
            }
            // Item 0 shows all four, with the undated task first and the others by ascending date.
            assertEquals(List.of("My someday", "My past", "My now", "My soon"),
                    mine(main, () -> main.getActionBar().setSelectedNavigationItem(0)));
            MenuItem searchItem = shadowOf(main).getOptionsMenu().findItem(R.id.action_task_search);
            searchItem.expandActionView();
            SearchView search = (SearchView) searchItem.getActionView();
            // The query "y no" matches only My now, across the space inside the subject, so search
            // matches within a subject and not only at its start.
            assertEquals(List.of("My now"), mine(main, () -> search.setQuery("y no", false)));

            // Due today is not overdue.
            assertEquals(main.getResources().getColor(R.color.white),
                    ((TextView) row(main, "My now").findViewById(R.id.due_date)).getCurrentTextColor());

            // A task opened from the search shows no filter; back returns to the grid with its filter and no search.
            row(main, "My now").findViewById(R.id.details_container).performClick();
            assertTrue(shown(main) instanceof TaskDetailFragment);
            assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, main.getActionBar().getNavigationMode());
            // filterShown searches the whole window's view tree.
            assertFalse(filterShown(main.getWindow().getDecorView()));
            main.onBackPressed();
            assertTrue(shown(main) instanceof TaskGridFragment);
            assertEquals(ActionBar.NAVIGATION_MODE_LIST, main.getActionBar().getNavigationMode());
            assertTrue(filterShown(main.getWindow().getDecorView()));
            assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.action_task_search).isActionViewExpanded());
            // With the search gone the grid reloads to all four tasks, and the wait covers that
            // reload.
            Host.idleUntil(() -> mine(main).size() == 4);

            row(main, "My someday").findViewById(R.id.details_container).performClick();
            TaskDetailFragment detail = (TaskDetailFragment) shown(main);
            assertEquals("My someday", detail.subjectEditText.getText().toString());
            // Gives the undated task today's date, which moves it into filter 1 with My now. The
            // two are sorted before comparing because their order within the filter is not
            // asserted.
            tap(main, R.id.activity_date_layout);
            ((DatePicker) shadowOf(dialog()).getView()).updateDate(today.getYear(), today.getMonthOfYear() - 1, today.getDayOfMonth());
            press(dialog(), DialogInterface.BUTTON_POSITIVE);
            main.onBackPressed();
            assertEquals(List.of("My now", "My someday"),
                    mine(main, () -> main.getActionBar().setSelectedNavigationItem(1)).stream().sorted().collect(Collectors.toList()));
        } finally {
            // The clock and zone are restored in finally so later tests see the system time.
            DateTimeUtils.setCurrentMillisSystem();
            DateTimeZone.setDefault(zone);
        }
    }

    /** Whether the action bar's filter spinner is on screen. */
    private static boolean filterShown(View view) {
        // Any shown Spinner in the tree counts as the filter. A hidden one returns false and the
        // search goes on.
        if (view instanceof Spinner) {
            return view.isShown();
        }
        // The loop condition stops at once for views that are not ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (filterShown(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Taps a swipe button on the task's row and returns the next activity the main activity
     * started, or null when the tap started none.
     */
    private static Intent swipe(MainActivity main, String subject, int action) {
        row(main, subject).findViewById(action).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void swipeActionsCallTextAndMailTheContact() throws Exception {
        // A contact with one phone and an e-mail address gets all three swipe actions without a
        // choice dialog.
        String one = orgRecord("003", "LastName", "One", "Phone", "+1 555 0101", "Email", "one@example.com");
        String call = orgTask("My one", one);
        // With two numbers, the call swipe opens an SMSCallDialogFragment instead of calling.
        orgTask("My two", orgRecord("003", "LastName", "Two", "Phone", "+1 555 0201", "MobilePhone", "+1 555 0202"));
        orgTask("My no phone", orgRecord("003", "LastName", "Nophone"));
        orgTask("My nobody", null);
        signedInAndSynced(call);
        // The templates are written to the settings preferences before the activity starts, so the
        // SMS and mail intents carry them.
        Host.app().getSharedPreferences("SETTINGS_PREFERENCES", 0).edit()
                .putString("SMS_TEMPLATE", "Running late").putString("EMAIL_TEMPLATE", "Dear customer").commit();
        MainActivity main = main();

        Intent intent = swipe(main, "My one", R.id.swipe_call);
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        // The number is URI-encoded in the tel: data, while the sms: URI carries it as written.
        assertEquals("tel:" + Uri.encode("+1 555 0101"), intent.getDataString());
        // The call leaves the task id and the contact id in CALL_MANAGER_PREFERENCES.
        SharedPreferences callLog = main.getSharedPreferences("CALL_MANAGER_PREFERENCES", 0);
        assertEquals(call, callLog.getString("CALL_TASK_ID_KEY", null));
        assertEquals(one, callLog.getString("CALL_PERSON_ID_KEY", null));

        intent = swipe(main, "My one", R.id.swipe_sms);
        assertEquals("sms:+1 555 0101", intent.getDataString());
        assertEquals("Running late", intent.getStringExtra("sms_body"));

        // The mail intent comes wrapped in EXTRA_INTENT.
        intent = swipe(main, "My one", R.id.swipe_mail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:one@example.com", intent.getDataString());
        assertEquals("Dear customer", intent.getStringExtra(Intent.EXTRA_TEXT));

        swipe(main, "My two", R.id.swipe_call);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SMSCallDialogFragment));
        swipe(main, "My no phone", R.id.swipe_sms);
        assertEquals(main.getString(R.string.task_grid_fragment_toast_no_phone), ShadowToast.getTextOfLatestToast());
        swipe(main, "My nobody", R.id.swipe_call);
        assertEquals(main.getString(R.string.task_grid_fragment_toast_no_valid_contact), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tutorialShowsOnceAndClosingItOpensTheDrawer() throws Exception {
        signedInAndSynced(orgTask("My task", JOHN));
        MainActivity main = main();
        TaskGridFragment grid = (TaskGridFragment) shown(main);
        // The showcase view appears only some time after the grid starts, so the test waits for
        // it.
        Host.idleUntil(() -> grid.showcaseView != null);
        assertTrue(grid.showcaseView.isShowing());
        grid.showcaseView.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
        // Runs three seconds of frames so that closing the tutorial can finish.
        Host.showFrames(main, Duration.ofSeconds(3));
        assertFalse(grid.showcaseView.isShowing());
        assertTrue(main.getDrawerLayout().isDrawerOpen(Gravity.START));

        // A second activity shows the grid again, and once its rows have loaded no tutorial has
        // been made.
        TaskGridFragment again = (TaskGridFragment) shown(main());
        Host.idleUntil(() -> again.gridView.getAdapter().getCount() > 0);
        assertNull(again.showcaseView);
    }
}

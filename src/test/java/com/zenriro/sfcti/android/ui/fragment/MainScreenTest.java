/*
 * Base class for tests on the signed-in main screen. openSynced signs in, runs the services until
 * the local persons and tasks tables hold as many of the user's rows as the org has records,
 * builds MainActivity and taps a drawer item. It sets `screen` and `main`, which every other
 * instance helper reads, so it has to be called first. The view helpers follow each action with an
 * idle wait. The row helpers work on the contact list, whose position 0 is a header, so names map
 * to their index plus one.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenriro.sfcti.android.AppTest;
import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.ubersync.UberSyncService;
import com.zenriro.sfcti.android.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The user signed in and synced on the main screen: the start of the contact, settings and error-log jobs. */
abstract class MainScreenTest extends AppTest {
    /**
     * User id whose licence ErrorLogTest turns off through org.setLicensed.
     */
    static final String ANNA = "0055g00000Bx7QkAAJ";
    protected ActivityController<MainActivity> screen;
    protected MainActivity main;

    /** Signs in, lets the first sync bring the org's contacts, leads and tasks, and opens the drawer item. */
    protected MainActivity openSynced(int drawerItem) throws Exception {
        Host.signedIn(org);
        Host.runServices();
        // Records of kinds 003 and 00Q both land in the persons table, and 00T records in tasks,
        // so these totals are what a finished sync must reach.
        long persons = org.getRecords("003").size() + org.getRecords("00Q").size();
        long tasks = org.getRecords("00T").size();
        // Counting only this user's rows keeps rows from an earlier sign-in from ending the wait
        // too early.
        String user = "user_id = " + CurrentUser.current().getAccount().getDbUserId();
        Host.idleUntil(() -> count("persons", user) == persons && count("tasks", user) == tasks);
        // setup runs the activity through create, start and resume; the controller is kept so
        // tests can pause and resume it later.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        tap(main.findViewById(drawerItem));
        return main;
    }

    /** The next sync, as pull-to-refresh starts it. */
    protected static void sync() {
        // Queues a sync, then runs the services so it actually happens; callers still wait for its
        // effects.
        UberSyncService.startSync(Host.app());
        Host.runServices();
    }

    protected static long count(String table, String where) {
        // The where clause goes in as raw SQL with no arguments.
        return DatabaseUtils.queryNumEntries(Host.app().getDatabase(), table, where);
    }

    protected Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static void tap(View view) {
        // Clicks, then gives pending work a chance to run before the caller checks the result.
        view.performClick();
        Host.idleUntil(() -> true);
    }

    protected void type(int field, String text) {
        ((EditText) main.findViewById(field)).setText(text);
    }

    protected void back() {
        main.onBackPressed();
        Host.idleUntil(() -> true);
    }

    protected ListView list() {
        return (ListView) main.findViewById(R.id.contacts_list);
    }

    /** The names the contact list shows below its "new contact" header row. */
    protected List<String> rows() {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        // Index 1 skips the header row; with no adapter yet, the list is empty.
        for (int i = 1; adapter != null && i < adapter.getCount(); i++) {
            Cursor row = (Cursor) adapter.getItem(i);
            names.add(row.getString(row.getColumnIndexOrThrow("name")));
        }
        return names;
    }

    /** Waits for the list's loader to show these rows. */
    protected void assertRows(String... names) {
        try {
            // On timeout, assertEquals reports the expected and actual names in place of a bare
            // wait failure.
            Host.idleUntil(() -> rows().equals(Arrays.asList(names)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(names), rows());
        }
    }

    protected int row(String name) {
        // An absent name gives indexOf -1 and so position 0, the header, which is why openContact
        // and longPress wait for the name first.
        return rows().indexOf(name) + 1;
    }

    protected void openContact(String name) {
        Host.idleUntil(() -> rows().contains(name));
        shadowOf(list()).performItemClick(row(name));
        Host.idleUntil(() -> true);
    }

    protected void longPress(String name) {
        Host.idleUntil(() -> rows().contains(name));
        // Calls the long-click listener directly with a null view; only the list and the position
        // are passed on.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, row(name), 0);
        Host.idleUntil(() -> true);
    }

    /** Answers the alert dialog on screen with its OK (positive) button. */
    protected static void confirm() {
        // Taps the positive button of the latest dialog and waits as tap() does.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }
}

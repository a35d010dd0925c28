package com.zenriro.sfcti.android.ui.fragment;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.zenriro.sfcti.android.AppTest;
import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.ubersync.UberSyncService;
import com.zenriro.sfcti.android.ui.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** The task screens, signed in to the org and synced, on tasks each test makes there. */
public abstract class TaskAppTest extends AppTest {

    /** A contact of the seed with several phones and an e-mail address. */
    protected static final String JOHN = "0035g00000Lm3AaAAJ";

    /** Makes a record on the org from its fields in pairs, e.g. "ActivityDate", "2026-01-05". */
    protected String orgRecord(String prefix, Object... fields) {
        Map<String, Object> record = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            record.put((String) fields[i], fields[i + 1]);
        }
        return org.createRecord(prefix, record);
    }

    /** An open task of the signed-in user on the org. */
    protected String orgTask(String subject, String whoId, Object... fields) {
        Object[] all = new Object[fields.length + 6];
        System.arraycopy(new Object[] {"Subject", subject, "WhoId", whoId, "Status", "Not Started"}, 0, all, 0, 6);
        System.arraycopy(fields, 0, all, 6, fields.length);
        return orgRecord("00T", all);
    }

    /** Signs in; the first sync brings the org's tasks into the local database. */
    protected void signedInAndSynced(String taskId) throws Exception {
        Host.signedIn(org);
        Host.runServices();
        Host.idleUntil(() -> local(taskId) != null);
    }

    /** Starts a sync as pull-to-refresh does, until the org holds what the test waits for. */
    protected void sync(BooleanSupplier orgHasIt) {
        UberSyncService.startSync(Host.app());
        Host.idleUntil(orgHasIt);
    }

    /** The local row of a task, or null. */
    protected static ContentValues local(String id) {
        try (Cursor cursor = CurrentUser.current().getDatabase().rawQuery(
                "SELECT * FROM tasks WHERE _id = ?", new String[] {id})) {
            ContentValues values = new ContentValues();
            if (!cursor.moveToFirst()) {
                return null;
            }
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        } catch (Exception e) {
            return null;
        }
    }

    protected static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    protected static Fragment shown(MainActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens a task's detail screen over the grid, as a tap on its row does. */
    protected static TaskDetailFragment openTask(MainActivity main, String id) throws Exception {
        main.addFragmentToBackStack(TaskDetailFragment.newInstance(CurrentUser.current().getAccount().getDbUserId(), id));
        return (TaskDetailFragment) shown(main);
    }

    /** Taps a view; ButterKnife's clicks are debounced until the main looper runs again. */
    protected static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    protected static AlertDialog dialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a view that opens a list dialog and picks an item. */
    protected static void pick(MainActivity main, int view, int item) {
        tap(main, view);
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** The alarm scheduled for a task's reminder, or null. */
    protected static ShadowAlarmManager.ScheduledAlarm alarm(String taskId) {
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (taskId.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("task_id"))) {
                return alarm;
            }
        }
        return null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

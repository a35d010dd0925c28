/*
 * End-to-end tests of the background sync against the fake org. Sign-in starts the first sync, and
 * later ones come from pull-to-refresh or UberSyncService.startSync. Every test waits on
 * syncsFinished, which the @Before receiver bumps on each Finished state broadcast. Between syncs
 * the tests change local rows through the model classes or raw SQL and change records on the org.
 * They then check both sides, together with reminder alarms and notifications. The helpers count
 * adapter rows, read one string from a query, and call the swipe layout's refresh listener
 * directly.
 */
package com.zenriro.sfcti.android.ubersync;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AdapterView;

import com.zenriro.sfcti.android.AppTest;
import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.data.model.v1.Entity;
import com.zenriro.sfcti.android.data.model.v1.Person;
import com.zenriro.sfcti.android.data.model.v1.Task;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.ui.activity.MainActivity;
import com.zenriro.sfcti.android.ui.fragment.TaskCreationFragment;

import java.lang.reflect.Field;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UberSyncTest extends AppTest {
    /**
     * Ids of records seeded in the fake org, used to find the same record both on the org and in
     * the local tables.
     */
    static final String CALL_JOHN = "00T5g00000Rt9KaEAJ", CALL_TOM = "00T5g00000Rt9KcEAJ";
    static final String SARAH = "0035g00000Lm3AbAAJ", DAVID = "0035g00000Lm3AcAAJ";

    /**
     * Counts Finished broadcasts since the test began; waiting for 1, 2, 3 and so on makes each
     * wait cover exactly one more sync.
     */
    private int syncsFinished;

    @Before
    public void countSyncs() {
        LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Other states of the same broadcast, and intents without the extra (read as -1),
                // are not counted.
                if (intent.getIntExtra(UberSyncService.EXTRA_SYNC_STATE, -1) == UberSyncService.SyncState.Finished.ordinal()) {
                    syncsFinished++;
                }
            }
        }, new IntentFilter(UberSyncService.ACTION_SYNC_STATE_CHANGED));
    }

    @Test
    public void signInFillsGridAndContactsAndPullToRefreshSendsLocalChanges() throws Exception {
        Host.signedIn(org);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the first sync and for the grid to show its rows; count returns -1 while the
        // grid view is absent, so the wait keeps polling.
        Host.idleUntil(() -> syncsFinished == 1 && count(main, R.id.gridView) == 4);
        // Only the next alarm is checked: it must carry CALL_TOM's task id and fire at that
        // record's ReminderDateTime, parsed with its numeric offset and turned into epoch
        // milliseconds.
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(CALL_TOM, shadowOf(reminder.operation).getSavedIntent().getStringExtra("task_id"));
        assertEquals(OffsetDateTime.parse((String) org.getRecord(CALL_TOM).get("ReminderDateTime"),
                DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")).toInstant().toEpochMilli(), reminder.triggerAtTime);
        main.findViewById(R.id.contacts_menu_item).performClick();
        // The contact list counts one row more than the six persons the first sync brings.
        Host.idleUntil(() -> count(main, R.id.contacts_list) == 1 + 6);

        // The user edits a task, creates a contact and a task for it; the org changes a contact.
        SQLiteDatabase db = Host.app().getDatabase();
        CurrentUser user = CurrentUser.current();
        // The same user context serves every model object below, so they all read and write the
        // signed-in user's rows.
        UserContext context = new UserContext(user.getAccount().getDbUserId(), user.getAccount(), main);
        // An edit to an already synced task; after the sync its description must be on the org.
        Task edited = new Task(context);
        edited.loadFromDatabase(db, CALL_JOHN);
        edited.setDescription("Renewal agreed.");
        edited.saveToDatabase(db);
        // A contact that exists only on the device: it has a locally generated id, is dirty and
        // LOCAL_NEW, so the sync must create it on the org and store it under the org's id.
        Person contact = new Person(context);
        contact.setId(TaskCreationFragment.generateLocalId(main));
        contact.setType(Person.PersonType.CONTACT);
        contact.setOwnerId(user.getAccount().getUserId());
        contact.setDirty(true);
        contact.setCreatedInApp(true);
        contact.setLastName("Weber");
        contact.setPersistence(Entity.Persistence.LOCAL_NEW);
        contact.save(db);
        // A task that points to the new contact by its local id, so the sync has to send the
        // contact first and rewrite WhoId to the contact's org id.
        Task created = new Task(context);
        created.setId(TaskCreationFragment.generateLocalId(main));
        created.setCreatedInApp(true);
        created.setDirty(true);
        created.setOwn(true);
        created.setWhoId(contact.getId());
        created.setSubject("Call");
        created.setPersistence(Entity.Persistence.LOCAL_NEW);
        created.saveToDatabase(db);
        // Changed only on the org, to check that the same sync also pulls remote changes.
        org.changeRecord(SARAH, Map.of("Title", "Practice Manager"));

        main.findViewById(R.id.tasks_menu_item).performClick();
        // One more grid row than after sign-in, from the task just created.
        Host.idleUntil(() -> count(main, R.id.gridView) == 5);
        pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout));
        Host.idleUntil(() -> syncsFinished == 2);

        assertEquals("Renewal agreed.", org.getRecord(CALL_JOHN).get("Description"));
        // dirty = 0 finds the row only after the sync has taken it, and its _id is then the org's
        // id rather than the local one.
        String contactId = string(db, "SELECT _id FROM persons WHERE last_name = ? AND dirty = 0", "Weber");
        assertEquals("Weber", org.getRecord(contactId).get("LastName"));
        String taskId = string(db, "SELECT _id FROM tasks WHERE who_id = ? AND dirty = 0", contactId);
        assertEquals(contactId, org.getRecord(taskId).get("WhoId"));
        // Both ids must carry the prefixes the org uses for contacts and tasks, showing the local
        // ids were replaced.
        assertTrue(contactId.startsWith("003") && taskId.startsWith("00T"));
        assertEquals("0", string(db, "SELECT count(*) FROM tasks WHERE dirty = 1"));
        assertEquals("Practice Manager", string(db, "SELECT title FROM persons WHERE _id = ?", SARAH));

        // The task is now the org's: an edit, then a delete, reach that same task and make no new one.
        int orgTasks = org.getRecords("00T").size();
        Task synced = new Task(context);
        synced.loadFromDatabase(db, taskId);
        synced.setSubject("Call back");
        synced.saveToDatabase(db);
        // Another user on the device holds the same task with a change of its own, and a setting.
        db.execSQL("INSERT INTO users (_id) VALUES (99)");
        db.execSQL("INSERT INTO tasks (_id, user_id, is_closed, is_own, dirty, is_deleted) VALUES (?, 99, 0, 0, 1, 0)", new Object[] {taskId});
        db.execSQL("INSERT OR REPLACE INTO properties (user_id, key, value) VALUES (99, 'uber_sync_next', '0')");
        UberSyncService.startSync(main);
        Host.idleUntil(() -> syncsFinished == 3);
        assertEquals("Call back", org.getRecord(taskId).get("Subject"));
        // '1 2' means the other user's copy is still dirty and uber_sync_next rows exist for both
        // users.
        assertEquals("1 2", string(db, "SELECT (SELECT dirty FROM tasks WHERE user_id = 99) || ' ' || (SELECT count(*) FROM properties WHERE key = ?)", "uber_sync_next"));
        synced.loadFromDatabase(db, taskId);
        // Marked deleted and dirty with DIRTY_FROM_DB, so the sync sends a delete for a row the
        // org already knows.
        synced.setDeleted(true);
        synced.setDirty(true);
        synced.setPersistence(Entity.Persistence.DIRTY_FROM_DB);
        synced.saveToDatabase(db);
        UberSyncService.startSync(main);
        Host.idleUntil(() -> syncsFinished == 4);
        assertEquals(true, org.getRecord(taskId).get("IsDeleted"));
        // An unchanged count shows the edit and the delete reached the existing task rather than
        // creating a new one.
        assertEquals(orgTasks, org.getRecords("00T").size());
    }

    @Test
    public void pagesFollowNextAndDeletesGoBothWays() throws Exception {
        // A page size of 2 splits the first sync into several pages, so the full counts are
        // reached only if each next page is followed.
        org.setPageSize(2);
        Host.signedIn(org);
        Host.idleUntil(() -> syncsFinished == 1);
        SQLiteDatabase db = Host.app().getDatabase();
        // Six persons and six tasks arrive even though each page holds only two.
        assertEquals("6 6", string(db, "SELECT (SELECT count(*) FROM persons) || ' ' || (SELECT count(*) FROM tasks)"));
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // The user deletes a contact (as the contact edit screen does); the org deletes a task.
        CurrentUser user = CurrentUser.current();
        // The same steps the contact edit screen takes to delete a contact: mark it deleted and
        // dirty as DIRTY_FROM_DB, then save.
        Person david = new Person(new UserContext(user.getAccount().getDbUserId(), user.getAccount(), Host.app()));
        david.load(db, DAVID);
        david.setDeleted(true);
        david.setDirty(true);
        david.setPersistence(Entity.Persistence.DIRTY_FROM_DB);
        david.save(db);
        // A delete made on the org side, which the next sync must pull down.
        org.deleteRecord(CALL_TOM);
        UberSyncService.startSync(Host.app());
        Host.idleUntil(() -> syncsFinished == 2);

        assertEquals(true, org.getRecord(DAVID).get("IsDeleted"));
        // '1 0': the contact stays as a deleted row and is no longer dirty once the delete was
        // sent.
        assertEquals("1 0", string(db, "SELECT is_deleted || ' ' || dirty FROM persons WHERE _id = ?", DAVID));
        // The org's delete marks the local task as deleted instead of removing the row.
        assertEquals("1", string(db, "SELECT is_deleted FROM tasks WHERE _id = ?", CALL_TOM));
        // The one alarm scheduled after the first sync is gone once its task is deleted.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void errorAnswerIsNotified() throws Exception {
        Host.signedIn(org);
        Host.idleUntil(() -> syncsFinished == 1);
        // From here on the org answers the sync with an error, which must end up in a
        // notification.
        org.setPackageInstalled(false);
        UberSyncService.startSync(Host.app());
        Host.idleUntil(() -> syncsFinished == 2);

        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(104);
        String text = notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        // The message is passed to assertTrue so a failure shows the whole notification body.
        assertTrue(text, text.startsWith("HTTP 404\n") && text.contains("-> errorCode: NOT_FOUND"));
    }

    @Test
    public void phoneGoneSignsOut() throws Exception {
        Host.signedIn(org);
        Host.idleUntil(() -> syncsFinished == 1);
        // After the phone is removed on the org, opening the main screen must end in a sign-out,
        // so the wait is on the account disappearing.
        org.removePhone(CurrentUser.current().getPhoneId());
        Robolectric.buildActivity(MainActivity.class).setup();
        AccountManager accounts = AccountManager.get(Host.app());
        Host.idleUntil(() -> accounts.getAccountsByType("com.zenriro.csi.android.salesforce_account").length == 0);

        NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The same notification id the token refusal sign-out test checks.
        assertTrue(shadowOf(notifications).getNotification(100) != null);
    }

    /** The user pulls the grid down: the layout calls its refresh listener. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // mListener is a private field of the support library layout; getDeclaredField throws if
        // it is renamed, so this helper depends on that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static int count(Activity activity, int id) {
        AdapterView<?> view = (AdapterView<?>) activity.findViewById(id);
        // Returns -1 when the view is not on screen, so waits keep polling instead of throwing.
        return view == null ? -1 : view.getCount();
    }

    private static String string(SQLiteDatabase db, String sql, String... args) {
        // stringForQuery returns the first column of the first row and throws when no row matches,
        // so a query that finds nothing fails the test instead of yielding null.
        return DatabaseUtils.stringForQuery(db, sql, args);
    }
}

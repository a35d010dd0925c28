package com.zenriro.sfcti.android.call;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.zenriro.sfcti.android.AppTest;
import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.HostCallLog;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.ui.activity.MainActivity;
import com.zenriro.sfcti.android.ui.dialogs.ContactSelectionDialog;

import java.time.Duration;

import org.robolectric.Robolectric;

import static android.telephony.TelephonyManager.EXTRA_STATE_IDLE;
import static android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.EXTRA_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Calls the phone makes and takes while the app runs, and their logging. */
public abstract class CallTest extends AppTest {

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's delayed work comes due: its service starts are delivered and the clock moves on. */
    protected static void after(Duration duration) {
        idle();
        Host.runServices();
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The phone rings (or dials out), the org learns of the call, it is answered and hangs up after
     * the given seconds.
     */
    protected static void call(String number, boolean incoming, int seconds) {
        if (incoming) {
            HostCallLog.phoneState(EXTRA_STATE_RINGING, number);
        } else {
            HostCallLog.outgoingCall(number);
        }
        HostCallLog.phoneState(EXTRA_STATE_OFFHOOK, number);
        Host.idleUntil(() -> CallManager.getInstance(Host.app()).getActiveTaskId() != null);
        after(Duration.ofSeconds(seconds));
        HostCallLog.phoneState(EXTRA_STATE_IDLE, number);
        idle();
    }

    /** Taps a row of the contact or task choice that PostLogCallTransparentActivity shows. */
    protected static void choose(FragmentActivity chooser, int position) {
        DialogFragment dialog = (DialogFragment) chooser.getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) dialog.getDialog().findViewById(
                dialog instanceof ContactSelectionDialog ? R.id.choose_contact_listview : R.id.select_task_listview);
        list.performItemClick(list.getChildAt(position), position, 0);
        idle();
    }

    /** The log-call screen the chooser starts. */
    protected static MainActivity logCallScreen(FragmentActivity chooser) {
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** The local row of a task, or null. */
    protected static ContentValues task(String id) {
        try (Cursor cursor = CurrentUser.current().getDatabase().rawQuery("SELECT * FROM tasks WHERE _id = ?", new String[] {id})) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, values);
            return values;
        } catch (Exception e) {
            return null;
        }
    }

    /** The task a call logged, new and local (the next sync sends it) or one of the org's. */
    protected static ContentValues logged(String whoId) {
        try (Cursor cursor = CurrentUser.current().getDatabase().rawQuery("SELECT _id FROM tasks WHERE _id LIKE 'local%' AND "
                + (whoId == null ? "who_id IS NULL" : "who_id = ?"), whoId == null ? null : new String[] {whoId})) {
            return cursor.moveToFirst() ? task(cursor.getString(0)) : null;
        } catch (Exception e) {
            return null;
        }
    }
}

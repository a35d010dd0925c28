/*
 * Follows a failing phone registration through the error log. Each failure adds to a count per
 * error code and raises notification 102. Tapping the notification opens ErrorLogActivity, which
 * shows the report and cancels the notification. Send shares the report as a file, and closing the
 * log marks its rows seen. Delete empties the log while a send still pending writes the text it
 * had when sent. The `registrations` counter is raised by the broadcast receiver, and registered()
 * waits on it so each step starts after its registration has ended.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.provider.ErrorLogContract$Errors;
import com.zenriro.sfcti.android.ui.activity.ErrorLogActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ErrorLogTest extends MainScreenTest {

    /** The error log's rows as "code count seen". */
    private static List<String> errors() {
        List<String> rows = new ArrayList<>();
        // No sort order is given, so the rows come in the order the provider returns them; "seen"
        // is read as 0 or 1.
        try (Cursor c = Host.app().getContentResolver().query(ErrorLogContract$Errors.CONTENT_URI,
                new String[] {"error_code", "error_count", "seen"}, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
            }
        }
        return rows;
    }

    private static void assertErrors(String... rows) {
        try {
            // If the wait ends in an AssertionError, the plain assertEquals below reports the
            // expected and actual lists instead.
            Host.idleUntil(() -> errors().equals(List.of(rows)));
        } catch (AssertionError e) {
            assertEquals(List.of(rows), errors());
        }
    }

    /**
     * Counts the registration broadcasts received since the receiver in the test was registered.
     */
    private final int[] registrations = new int[1];

    /** Runs the app's services until the phone's registration with the org has ended this many times. */
    private void registered(int times) {
        Host.idleUntil(() -> {
            // Services are run on each poll because registration happens in a service; the count
            // must match exactly, so an extra registration makes the wait fail.
            Host.runServices();
            return registrations[0] == times;
        });
    }

    @Test
    public void restErrorsAreCountedNotifiedListedSentMarkedSeenAndCleared() throws Exception {
        LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                registrations[0]++;
            }
        }, new IntentFilter("com.zenriro.sfcti.android.service.RestService.ACTION_DEVICE_REGISTERED"));
        openSynced(R.id.tasks_menu_item);
        registered(2); // from the launcher and the main screen, with the licence
        // From here, each registration fails with the org's licence error.
        org.setLicensed(ANNA, false);
        // Each time the main screen comes back, it updates the phone's registration on the org.
        screen.pause().resume();
        registered(3);
        // The first failure adds one row with count 1, not yet seen.
        assertErrors("APEX_ERROR 1 0");
        screen.pause().resume();
        registered(4);
        // A second failure with the same code raises that row's count to 2 instead of adding a
        // row.
        assertErrors("APEX_ERROR 2 0");

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sends the notification's PendingIntent; the activity it starts is picked up from the
        // application's shadow.
        shadowOf(notifications).getNotification(102).contentIntent.send();
        Intent tapped = shadowOf(Host.app()).getNextStartedActivity();
        ActivityController<ErrorLogActivity> log = Robolectric.buildActivity(ErrorLogActivity.class, tapped).setup();
        TextView text = (TextView) log.get().findViewById(R.id.errors);
        // The log loads its text asynchronously, so the test waits until the view is filled.
        Host.idleUntil(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString().startsWith("Error code: APEX_ERROR\nREST API: /services/apexrest/deskio/phones/\n"
                + "Error count: 2\nDescription: No Ringbridge licence is assigned to this user."));
        // Opening the log cancels the notification.
        assertNull(shadowOf(notifications).getNotification(102));

        shadowOf(log.get()).clickMenuItem(R.id.menu_send);
        // Sending runs in the background, so the test waits for the share intent to be started.
        Host.idleUntil(() -> shadowOf(log.get()).peekNextStartedActivity() != null);
        Intent send = shadowOf(log.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " Error report", send.getAction() + " " + send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file, read as UTF-8, holds exactly the text the log shows.
        assertEquals(text.getText().toString(), new String(Files.readAllBytes(new File(file.getPath()).toPath()), "UTF-8"));
        log.pause().stop().destroy();
        // Closing the log marks its rows seen while keeping their count.
        assertErrors("APEX_ERROR 2 1");

        ErrorLogActivity again = Robolectric.buildActivity(ErrorLogActivity.class, tapped).setup().get();
        Host.idleUntil(() -> again.findViewById(R.id.errorReport).getVisibility() == View.VISIBLE);
        String shown = ((TextView) again.findViewById(R.id.errors)).getText().toString();
        // Sent, then cleared before the send's file is written: the file holds the log that was sent.
        List<Runnable> sending = new ArrayList<>();
        // AsyncTask work is collected in this list instead of run, which holds back the send while
        // the log is deleted.
        ShadowPausedAsyncTask.overrideExecutor(sending::add);
        shadowOf(again).clickMenuItem(R.id.menu_send);
        shadowOf(again).clickMenuItem(R.id.menu_delete);
        confirm();
        Host.idleUntil(() -> again.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertErrors();
        // Running the held send only now, after the rows are gone, shows that the file uses the
        // text taken when send was tapped.
        sending.get(0).run();
        Host.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        file = ((Intent) shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(shown, new String(Files.readAllBytes(new File(file.getPath()).toPath()), "UTF-8"));
    }
}

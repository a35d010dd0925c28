/*
 * Checks the note about notification access that MainActivity shows. note() builds a new
 * MainActivity and returns the dialog of the first LollipopNotificationNoteDialogFragment it
 * finds, or null. The positive button must close the note and start the system settings screen,
 * and the manifest must declare NotificationReceiverService with the listener action and
 * permission. Ticking the don't-show box before pressing the negative button means a later
 * activity finds no note.
 */
package com.zenriro.sfcti.android.ui.dialogs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.widget.CheckBox;

import com.zenriro.sfcti.android.AppTest;
import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.service.NotificationReceiverService;
import com.zenriro.sfcti.android.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LollipopNotificationNoteDialogFragmentTest extends AppTest {

    private static AlertDialog note() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil(() -> true);
        // Searched in the platform fragment manager, because the note fragment is an
        // android.app.Fragment rather than a support one.
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof LollipopNotificationNoteDialogFragment) {
                return (AlertDialog) ((LollipopNotificationNoteDialogFragment) fragment).getDialog();
            }
        }
        return null;
    }

    @Test
    public void theNoteShowsUntilDontShowIsTickedAndOpensTheSettingsThatListTheAppsListener() throws Exception {
        Host.signedIn(org);
        AlertDialog note = note();
        // Clearing earlier launches ensures the next started activity is the one the button
        // starts.
        shadowOf(Host.app()).clearNextStartedActivities();
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> !note.isShowing());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(Host.app()).getNextStartedActivity().getAction());
        // Notification access lists the services that take the listener action behind its permission.
        ServiceInfo listener = Host.app().getPackageManager().resolveService(
                new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(Host.app().getPackageName()), 0).serviceInfo;
        // Resolving by the listener action inside this package must find this service, or the app
        // would not appear under notification access.
        assertEquals(NotificationReceiverService.class.getName(), listener.name);
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, listener.permission);

        // A new activity shows the note again, since the first close left the box unticked.
        AlertDialog again = note();
        ((CheckBox) again.findViewById(R.id.cbDontShow)).setChecked(true);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(() -> !again.isShowing());
        // After the box was ticked, a fresh activity adds no note fragment.
        assertNull(note());
    }
}

/*
 * Drives the settings screen through the main activity and checks that its choices persist and
 * reach other screens. The SMS and e-mail templates edited in dialogs must show up in the SMS and
 * mail intents started from the contacts screen. The call-notification switch must decide whether
 * a notification is posted after a simulated call. Sign-out, once confirmed, must start the
 * sign-in activity and leave no alarms, no accounts and empty tables. Each test starts with
 * openSynced on the settings menu item and then works only through taps, dialogs, and the intents
 * and system services the activity records.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.HostCallLog;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends MainScreenTest {

    /**
     * Reads the template text shown in one settings row. The text view is looked up inside the row
     * whose id is given, so the SMS and e-mail rows can share the template_text id.
     */
    private String template(int row) {
        return ((TextView) main.findViewById(row).findViewById(R.id.template_text)).getText().toString();
    }

    /** Opens the template row's dialog, types the text and presses the button. */
    private void editTemplate(int row, String text, int button) {
        tap(main.findViewById(row));
        // The tap opens this row's dialog, so the latest dialog is the right one, and its custom
        // view is the EditText.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        // The tests expect BUTTON_POSITIVE to keep the typed text, BUTTON_NEGATIVE to leave the
        // saved template as it was, and BUTTON_NEUTRAL to clear it.
        tap(dialog.getButton(button));
    }

    @Test
    public void templatesAreKeptAndUsedBySmsAndMail() throws Exception {
        openSynced(R.id.settings_menu_item);
        // The user-name row shows the login of the synced user.
        assertEquals("anna.kovacs@northwind-demo.com", ((TextView) main.findViewById(R.id.settings_user_name)).getText().toString());
        editTemplate(R.id.sms_template_item, "Call me back", AlertDialog.BUTTON_POSITIVE);
        editTemplate(R.id.email_template_item, "Hello", AlertDialog.BUTTON_POSITIVE);
        // This edit is cancelled, so the e-mail template must stay Hello in the later checks.
        editTemplate(R.id.email_template_item, "Bye", AlertDialog.BUTTON_NEGATIVE);

        tap(main.findViewById(R.id.contacts_menu_item));
        longPress("Sarah Chen");
        ListView phones = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.phones_list);
        // Gets the first phone row from the dialog's adapter and taps its SMS icon.
        tap(phones.getAdapter().getView(0, null, phones).findViewById(R.id.ivSendSms));
        Intent sms = shadowOf(main).getNextStartedActivity();
        // The data URI and the body are joined so that one assertion checks both: the sms: URI
        // carries the contact's number and the body is the saved SMS template.
        assertEquals("sms:+1 212 555 0177 Call me back", sms.getDataString() + " " + sms.getStringExtra("sms_body"));
        openContact("John Miller");
        tap(main.findViewById(R.id.contact_email));
        // The mail intent comes wrapped in EXTRA_INTENT, and its text is the kept template Hello,
        // not the cancelled Bye.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));

        tap(main.findViewById(R.id.settings_menu_item));
        assertEquals("Call me back|Hello", template(R.id.sms_template_item) + "|" + template(R.id.email_template_item));
        // Whatever is typed, the neutral button clears the SMS template. Leaving for contacts and
        // coming back reloads settings, which then show an empty SMS template and the unchanged
        // e-mail template.
        editTemplate(R.id.sms_template_item, "ignored", AlertDialog.BUTTON_NEUTRAL);
        tap(main.findViewById(R.id.contacts_menu_item));
        tap(main.findViewById(R.id.settings_menu_item));
        assertEquals("|Hello", template(R.id.sms_template_item) + "|" + template(R.id.email_template_item));
    }

    private void call() {
        // Feeds one number through ringing, off-hook and idle in that order, idling after each
        // state so the app handles it before the next one arrives.
        for (String state : new String[] {"RINGING", "OFFHOOK", "IDLE"}) {
            HostCallLog.phoneState(state, "+1 415 555 0101");
            Host.idleUntil(() -> true);
        }
    }

    @Test
    public void callLogSwitchIsKeptAndObeyedAfterACall() throws Exception {
        openSynced(R.id.settings_menu_item);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first tap turns the switch off, as the reopened screen later shows it unchecked.
        tap(main.findViewById(R.id.call_notification_switch));
        call();
        // With the switch off, no notification with id 103 is posted after the call.
        assertNull(shadowOf(notifications).getNotification(103));

        tap(main.findViewById(R.id.contacts_menu_item));
        tap(main.findViewById(R.id.settings_menu_item));
        TextView callSwitch = (TextView) main.findViewById(R.id.call_notification_switch);
        // The off state survived leaving and reopening the screen.
        assertFalse(((android.widget.Switch) callSwitch).isChecked());
        // Turning the switch back on makes the next call post notification 103.
        tap(callSwitch);
        call();
        assertNotNull(shadowOf(notifications).getNotification(103));
    }

    @Test
    public void signOutAsksThenWipesTheUserAndShowsSignIn() throws Exception {
        openSynced(R.id.settings_menu_item);
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // Once signed in and synced, exactly one alarm is scheduled, and sign-out must remove it.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        tap(main.findViewById(R.id.logout_user_textview));
        // The negative button cancels sign-out, so the activity keeps running.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(main.isFinishing());

        tap(main.findViewById(R.id.logout_user_textview));
        // The second attempt is confirmed, and the wipe runs until the activity finishes, so the
        // test idles until then.
        confirm();
        Host.idleUntil(main::isFinishing);
        // The next activity started on the application is the sign-in screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(0, AccountManager.get(main).getAccounts().length);
        // Each named table is counted with no filter and must be empty. The table name is the
        // assertion message, so a failure names the table.
        for (String table : new String[] {"users", "persons", "tasks", "accounts", "properties"}) {
            assertEquals(table, 0, count(table, null));
        }
    }
}

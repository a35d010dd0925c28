/*
 * Tests the device registration page that MainActivity shows when the account has no phone id. A
 * too-many-devices conflict can be solved by keeping this device or by signing out. Error pages
 * for a missing package, an API error and a lost network each retry registration from their
 * positive button until it succeeds. signedInWithoutPhone prepares the account and the org; each
 * test then builds its own MainActivity and keeps it in `main`.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenriro.sfcti.android.AppTest;
import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DeviceRegisterFragmentTest extends AppTest {
    private MainActivity main;

    /** Signs in, then leaves the account without a phone id, as the org may answer. */
    private void signedInWithoutPhone() throws Exception {
        // The launcher's registration update runs once signed in: it is let to end first.
        boolean[] updated = new boolean[1];
        // The receiver is registered before signing in so the registration broadcast cannot be
        // missed; the one-element array lets the inner class set the flag.
        LocalBroadcastManager.getInstance(Host.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updated[0] = true;
            }
        }, new IntentFilter("com.zenriro.sfcti.android.service.RestService.ACTION_DEVICE_REGISTERED"));
        Host.signedIn(org);
        Host.idleUntil(() -> updated[0]);
        // Removes the phone that the first registration created on the org, then clears phone_id
        // on the account, so both sides agree the device is unregistered.
        org.removePhone(phoneId());
        AccountManager accounts = AccountManager.get(Host.app());
        // Takes the first account of this type; with none, indexing the empty array throws.
        Account account = accounts.getAccountsByType("com.zenriro.csi.android.salesforce_account")[0];
        accounts.setUserData(account, "phone_id", null);
    }

    private static String phoneId() {
        AccountManager accounts = AccountManager.get(Host.app());
        // Returns null after signedInWithoutPhone and the new id once a registration succeeds.
        return accounts.getUserData(accounts.getAccountsByType("com.zenriro.csi.android.salesforce_account")[0], "phone_id");
    }

    private String showsPage(int title) {
        String text = main.getString(title);
        // Waits until the title view exists, is shown and holds the expected title, then returns
        // the message so callers can check its details.
        Host.idleUntil(() -> {
            TextView view = (TextView) main.findViewById(R.id.textTitle);
            return view != null && view.isShown() && text.equals(view.getText().toString());
        });
        return ((TextView) main.findViewById(R.id.textMessage)).getText().toString();
    }

    private void press(int button) {
        ((Button) main.findViewById(button)).performClick();
    }

    @Test
    public void aConflictIsSolvedByKeepingThisDevice() throws Exception {
        signedInWithoutPhone();
        // A second phone on the org triggers the conflict page, whose message must name the other
        // device's model.
        String other = org.addPhone("other-phone", "Pixel 7");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(showsPage(R.string.error_too_many_devices_title).contains("Pixel 7"));
        press(R.id.positiveButton);
        // Keeping this device is done once the registration page leaves the content frame.
        Host.idleUntil(() -> !(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DeviceRegisterFragment));

        String phoneId = phoneId();
        // Only one phone is left on the org, and it is this device's new id, not the other
        // phone's.
        assertEquals(1, org.getPhones().size());
        assertEquals(phoneId, org.getPhones().get(0).get("id"));
        assertFalse(phoneId.equals(other));
    }

    @Test
    public void otherDeviceSignsOut() throws Exception {
        signedInWithoutPhone();
        org.addPhone("other-phone", "Pixel 7");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showsPage(R.string.error_too_many_devices_title);
        // Choosing the negative button signs out, which removes every account of this type.
        press(R.id.negativeButton);
        Host.idleUntil(() -> AccountManager.get(Host.app()).getAccountsByType("com.zenriro.csi.android.salesforce_account").length == 0);
    }

    @Test
    public void errorsShowTheirPageAndRetryRegisters() throws Exception {
        signedInWithoutPhone();
        // With the package marked as not installed, registration shows the no-sfcti page.
        org.setPackageInstalled(false);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        showsPage(R.string.error_no_sfcti_title);
        // Resumed again, the screen keeps its one registration page.
        screen.pause().resume();
        Host.idleUntil(() -> true);
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        org.setPackageInstalled(true);
        // An unlicensed user makes the org answer with an API error, and its code appears in the
        // message.
        org.setLicensed((String) org.getUsers().get(0).get("user_id"), false);
        press(R.id.positiveButton);
        assertTrue(showsPage(R.string.error_generic_api_title).contains("APEX_ERROR"));

        // The port is saved so the org can be restarted at the same address the app already uses.
        int port = java.net.URI.create(org.getBaseUrl()).getPort();
        org.stop();
        press(R.id.positiveButton);
        showsPage(R.string.error_network_title);

        // With the org back and the licence restored, retrying must finally store a phone id.
        org.start(port);
        org.setLicensed((String) org.getUsers().get(0).get("user_id"), true);
        press(R.id.positiveButton);
        Host.idleUntil(() -> phoneId() != null);
    }
}

/*
 * Tests the contact creation screen opened from the contact list, using MainScreenTest's activity
 * and its helpers for opening, typing, going back, syncing and counting rows. Pressing back
 * submits the form: with a required field empty it sets an error on that field, otherwise it shows
 * a toast and saves locally. The next sync sends the record to the org, where sent finds it by
 * last name under the given prefix. The last test removes the account before opening the screen
 * and expects the activity to finish.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.accounts.AccountManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactCreationFragmentTest extends MainScreenTest {

    private void openCreation() throws Exception {
        openSynced(R.id.contacts_menu_item);
        // Waiting for the adapter keeps the click from reaching a list that has not been filled
        // yet.
        Host.idleUntil(() -> list().getAdapter() != null);
        // Item 0 of the contact list opens the creation screen, as error() later asserts.
        shadowOf(list()).performItemClick(0);
        Host.idleUntil(() -> true);
    }

    private String error(int field) {
        assertTrue(shown() instanceof ContactCreationFragment);
        // String.valueOf turns a missing error into "null", so the assertion fails with a readable
        // value instead of a NullPointerException.
        return String.valueOf(((EditText) main.findViewById(field)).getError());
    }

    private Map<String, Object> sent(String prefix, String lastName) {
        // Waits until the org holds a record with that last name, then returns the first match.
        Host.idleUntil(() -> org.getRecords(prefix).stream().anyMatch(r -> lastName.equals(r.get("LastName"))));
        return org.getRecords(prefix).stream().filter(r -> lastName.equals(r.get("LastName"))).findFirst().get();
    }

    @Test
    public void contactNeedsALastNameIsSavedAndSentOnTheNextSync() throws Exception {
        openCreation();
        // Back on an empty form must be refused with an error on the last name field.
        back();
        assertEquals("Last name is required", error(R.id.contact_last_name_edittext));

        ((Spinner) main.findViewById(R.id.contact_salutation_spinner)).setSelection(2);
        type(R.id.contact_first_name_edittext, "Ada");
        type(R.id.contact_last_name_edittext, "Young");
        type(R.id.mobile_phone_number_edittext, "+1 555 0101");
        type(R.id.home_phone_number_edittext, "+1 555 0102");
        type(R.id.contact_email_edittext, "ada@young.example");
        ((Spinner) main.findViewById(R.id.contact_account_spinner)).setSelection(1);
        back();
        assertEquals("Contact created", ShadowToast.getTextOfLatestToast());
        // The new contact joins the list in last-name order with the synced ones.
        assertRows("Tom Becker", "Laura Bianchi", "Sarah Chen", "John Miller", "Priya Nair", "David Okafor", "Ada Young");

        sync();
        Map<String, Object> young = sent("003", "Young");
        // All fields are joined into one string so a single comparison shows every mismatch; the
        // owner must be ANNA.
        assertEquals("Ms. Ada Young ada@young.example +1 555 0101 +1 555 0102 0015g00000KqA1cAAF " + ANNA,
                young.get("Salutation") + " " + young.get("Name") + " " + young.get("Email") + " " + young.get("MobilePhone")
                        + " " + young.get("HomePhone") + " " + young.get("AccountId") + " " + young.get("OwnerId"));
        // Once the sync has run, the local row is stored under the org's id and is no longer
        // dirty.
        Host.idleUntil(() -> count("persons", "dirty = 0 AND _id = '" + young.get("Id") + "'") == 1);
    }

    @Test
    public void leadNeedsACompanyAndIsSentOnTheNextSync() throws Exception {
        openCreation();
        // The switch turns the form into a lead, which also requires a company.
        tap(main.findViewById(R.id.contact_type_switch));
        type(R.id.contact_last_name_edittext, "Zed");
        back();
        assertEquals("Company is required for a lead", error(R.id.lead_company_edittext));
        type(R.id.lead_company_edittext, "Zed Inc");
        back();
        assertEquals("Lead created", ShadowToast.getTextOfLatestToast());

        sync();
        // The lead is sent under its own prefix, with the company and the same owner.
        assertEquals("Zed Inc " + ANNA, sent("00Q", "Zed").get("Company") + " " + sent("00Q", "Zed").get("OwnerId"));
    }

    @Test
    public void openedAfterTheAccountIsRemovedItEndsTheScreen() throws Exception {
        openSynced(R.id.contacts_menu_item);
        Host.idleUntil(() -> list().getAdapter() != null);
        AccountManager accounts = AccountManager.get(Host.app());
        // The first account on the device is removed after the list has loaded, so the screen
        // opens with no signed-in account.
        accounts.removeAccount(accounts.getAccounts()[0], null, null);
        shadowOf(list()).performItemClick(0);
        Host.idleUntil(() -> true);
        // Opening the screen with no account ends the whole activity rather than showing the form.
        assertTrue(main.isFinishing());
    }
}

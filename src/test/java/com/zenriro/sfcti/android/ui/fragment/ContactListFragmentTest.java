/*
 * Tests the contact list. Filter choices from the action bar's dialog and the search box narrow
 * the rows, and the filter outlasts leaving the screen. A long press dials one of a contact's
 * phones, a tap opens the contact, and the header row opens contact creation. The list also shows
 * data from the current sign-in after the account is removed and added again. `filter` opens a
 * fresh dialog and picks one radio button per call, so the tests call it twice to set both the
 * contact choice and the lead choice.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.accounts.AccountManager;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactListFragmentTest extends MainScreenTest {

    /** Chooses a radio button in the filter the action bar's spinner opens. */
    private void filter(int radioButton) {
        tap(main.getActionBar().getCustomView());
        tap(ShadowDialog.getLatestDialog().findViewById(radioButton));
    }

    @Test
    public void filterAndSearchNarrowTheListWhoseRowsOpenCallOrCreate() throws Exception {
        // A kind 003 record with only a last name has no phone, and it is listed as "Quinn" after
        // the fixture contacts, which are expected in last-name order.
        org.createRecord("003", Map.of("LastName", "Quinn"));
        openSynced(R.id.contacts_menu_item);
        assertRows("Tom Becker", "Laura Bianchi", "Sarah Chen", "John Miller", "Priya Nair", "David Okafor", "Quinn");

        // My contacts plus no leads leaves four rows, the new record among them since it is a
        // contact.
        filter(R.id.myContactsRadioButton);
        filter(R.id.noLeadsRadioButton);
        assertRows("Sarah Chen", "John Miller", "David Okafor", "Quinn");
        MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.action_contact_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("mil", false);
        assertRows("John Miller");
        // After the search is closed and the screen is left for settings and reopened, the filter
        // is still in force and the search is not.
        search.collapseActionView();
        tap(main.findViewById(R.id.settings_menu_item));
        tap(main.findViewById(R.id.contacts_menu_item));
        assertRows("Sarah Chen", "John Miller", "David Okafor", "Quinn");

        // A contact with no phone gets a toast instead of the phone dialog.
        longPress("Quinn");
        assertEquals("This contact has no phone number", ShadowToast.getTextOfLatestToast());
        longPress("Sarah Chen");
        ListView phones = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.phones_list);
        assertEquals(3, phones.getAdapter().getCount());
        // Dialing the first phone row also stores the person's id in the call preferences.
        shadowOf(phones).performItemClick(0);
        assertEquals("tel:" + Uri.encode("+1 212 555 0177"), shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("0035g00000Lm3AbAAJ", main.getSharedPreferences("CALL_MANAGER_PREFERENCES", 0).getString("CALL_PERSON_ID_KEY", null));

        openContact("Sarah Chen");
        assertEquals("Sarah Chen", ((TextView) main.findViewById(R.id.contact_name)).getText().toString());
        back();
        // Position 0 is the header row, which rows() skips, and tapping it opens contact creation.
        shadowOf(list()).performItemClick(0);
        Host.idleUntil(() -> true);
        assertTrue(shown() instanceof ContactCreationFragment);
    }

    @Test
    public void eachFilterKindKeepsItsContactsAndLeads() throws Exception {
        // A lead whose OwnerId differs from ANNA's, so it is expected only under all leads, last
        // in the list.
        org.createRecord("00Q", Map.of("LastName", "Ortiz", "Company", "Ortiz Ltd", "OwnerId", "0055g00000Bx7QlAAJ"));
        openSynced(R.id.contacts_menu_item);
        filter(R.id.noContactsRadioButton);
        filter(R.id.myLeadsRadioButton);
        // No contacts with my leads leaves just the user's own leads.
        assertRows("Tom Becker", "Priya Nair");
        filter(R.id.allContactsRadioButton);
        assertRows("Tom Becker", "Laura Bianchi", "Sarah Chen", "John Miller", "Priya Nair", "David Okafor");
        filter(R.id.myContactsRadioButton);
        filter(R.id.allLeadsRadioButton);
        assertRows("Tom Becker", "Sarah Chen", "John Miller", "Priya Nair", "David Okafor", "Ortiz");
        filter(R.id.noContactsRadioButton);
        filter(R.id.noLeadsRadioButton);
        // No contacts and no leads gives an empty list; assertRows with no names expects no rows.
        assertRows();
    }

    @Test
    public void listShowsTheSignedInUsersOwnContacts() throws Exception {
        openSynced(R.id.contacts_menu_item);
        // The org's record is changed while no screen is open, so only a new sync can bring the
        // changed mobile number.
        main.finish();
        org.changeRecord("0035g00000Lm3AbAAJ", Map.of("MobilePhone", "+1 212 555 0199"));
        // The user removes the account in the device's settings and signs in again.
        AccountManager accounts = AccountManager.get(Host.app());
        accounts.removeAccount(accounts.getAccounts()[0], null, null);
        Host.idleUntil(() -> true);
        // openSynced signs in again and waits for the new user's rows, so the dialog below must
        // show the changed number rather than the one stored before.
        openSynced(R.id.contacts_menu_item);

        longPress("Sarah Chen");
        ListView phones = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.phones_list);
        // getView builds the first phone row so the number text it shows can be read.
        assertEquals("+1 212 555 0199", ((TextView) phones.getAdapter().getView(0, null, phones).findViewById(R.id.phone_number)).getText().toString());
    }
}

/*
 * Tests the contact edit screen reached from the contact detail menu. Leaving the editor without a
 * change must write nothing. A change must mark the person row dirty and be sent to the org by the
 * next sync, and a last name of blanks must be saved empty. Delete must ask first, then remove the
 * contact locally and, after a sync, on the org. Opening the editor after the account is removed
 * must finish the activity. `edit` builds a fresh synced main screen, so each test calls it, or
 * openSynced, before touching `main`.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;

import com.zenriro.sfcti.android.Host;
import com.zenriro.sfcti.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactEditFragmentTest extends MainScreenTest {
    /**
     * Org id of the contact these tests edit and delete, used to read that record back from the
     * org.
     */
    static final String CHEN = "0035g00000Lm3AbAAJ";

    /**
     * Calls openSynced, so it sets `main` and `screen` for the rest of the test.
     */
    private void edit(String name) throws Exception {
        openSynced(R.id.contacts_menu_item);
        openContact(name);
        shadowOf(main).clickMenuItem(R.id.action_edit);
        Host.idleUntil(() -> true);
        assertTrue(shown() instanceof ContactEditFragment);
    }

    @Test
    public void onlyAChangedContactIsSavedAndSentOnTheNextSync() throws Exception {
        edit("Sarah Chen");
        back();
        assertTrue(shown() instanceof ContactDetailFragment);
        // dirty = 1 marks a local change still waiting for sync, so zero shows that closing an
        // unchanged editor saved nothing.
        assertEquals(0, count("persons", "dirty = 1"));

        shadowOf(main).clickMenuItem(R.id.action_edit);
        Host.idleUntil(() -> true);
        // The text is only set here; the editor saves it when back() leaves the screen.
        type(R.id.phone_number_edittext, "+1 212 555 0100");
        back();
        assertEquals("Contact saved", ShadowToast.getTextOfLatestToast());
        // The contact's phone list grows from three rows to four with the new number.
        assertEquals(4, ((ListView) main.findViewById(R.id.contact_phone_list)).getAdapter().getCount());
        assertEquals(1, count("persons", "dirty = 1"));

        sync();
        // First the org must hold the new phone, then the local dirty flag must be cleared; both
        // are waited on because the sync finishes asynchronously.
        Host.idleUntil(() -> "+1 212 555 0100".equals(org.getRecord(CHEN).get("Phone")));
        Host.idleUntil(() -> count("persons", "dirty = 1") == 0);

        // A last name of blanks is saved as an empty one.
        shadowOf(main).clickMenuItem(R.id.action_edit);
        Host.idleUntil(() -> true);
        // A single space as the last name; the query below shows it stored as '' and still marked
        // dirty.
        type(R.id.contact_last_name_edittext, " ");
        back();
        assertEquals(1, count("persons", "last_name = '' AND dirty = 1"));
    }

    @Test
    public void deleteAsksThenRemovesTheContactHereAndOnTheOrg() throws Exception {
        edit("Sarah Chen");
        tap(main.findViewById(R.id.contact_delete_textview));
        // Cancel dismisses the dialog and leaves the editor open.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(shown() instanceof ContactEditFragment);
        tap(main.findViewById(R.id.contact_delete_textview));
        confirm();
        assertTrue(shown() instanceof ContactListFragment);
        // After the delete returns to the list, the navigation drawer must be unlocked again.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.getDrawerLayout().getDrawerLockMode(Gravity.START));
        // The remaining rows keep their order, with only the deleted contact gone.
        assertRows("Tom Becker", "Laura Bianchi", "John Miller", "Priya Nair", "David Okafor");

        sync();
        // The org keeps the record and flags it IsDeleted, so getRecord still finds it after the
        // sync.
        Host.idleUntil(() -> Boolean.TRUE.equals(org.getRecord(CHEN).get("IsDeleted")));
    }

    @Test
    public void editOpenedAfterTheAccountIsRemovedEndsTheScreen() throws Exception {
        openSynced(R.id.contacts_menu_item);
        openContact("Sarah Chen");
        AccountManager accounts = AccountManager.get(Host.app());
        accounts.removeAccount(accounts.getAccounts()[0], null, null);
        // The editor is opened from the detail screen after the account is gone, and it must
        // finish the activity.
        shadowOf(main).clickMenuItem(R.id.action_edit);
        Host.idleUntil(() -> true);
        assertTrue(main.isFinishing());
    }
}

/*
 * Shows the current user's contacts and leads in a list fed by a cursor loader. The list has a
 * header row for creating a contact, an action-bar spinner for choosing contact and lead groups,
 * and a search view that filters the list. onCreate resolves the user and the stored group
 * choices, then starts loader 18. onCreateLoader builds that loader from the shared fields
 * contactGroups, leadGroups and filter, and each loaded cursor is handed to the list adapter. A
 * change of groups, a change of search text or a collapse of the search view updates those fields
 * and restarts the loader. A tap opens a contact's detail or the creation screen, and a long tap
 * offers the contact's phone numbers in a dialog.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.data.model.v1.Person;
import com.zenriro.sfcti.android.data.model.v1.PhoneList;
import com.zenriro.sfcti.android.loader.LoaderFactory;
import com.zenriro.sfcti.android.loader.LoaderFactory.Groups;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.ubersync.UserContext;
import com.zenriro.sfcti.android.ui.activity.MainActivity;
import com.zenriro.sfcti.android.ui.adapter.ContactListItemAdapter;
import com.zenriro.sfcti.android.ui.custom.ContactListMultiSelectSpinner;
import com.zenriro.sfcti.android.ui.custom.ContactListMultiSelectSpinner.OnRadioGroupCheckedChangeListener;
import com.zenriro.sfcti.android.ui.dialogs.PhonesSelectionDialog;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Screen name sent with every analytics event this fragment tracks.
     */
    private final String trackingScreen = "contlist";
    static final Logger logger = LoggerFactory.getLogger(ContactListFragment.class.getSimpleName());
    private final String spinnerShownKey = "bundleIsSpinnerShown";
    /**
     * Preference keys that hold the chosen groups as ints; GroupsChangeListener writes them and
     * onCreate reads them.
     */
    static String contactTypePrefKey = "pref_contact_type";
    static String leadTypePrefKey = "pref_lead_type";
    Groups contactGroups;
    Groups leadGroups;
    protected ListView contactsView;

    /**
     * Search text passed to the loader. It is reset to empty on create, on item click and on
     * search collapse, and it is restored from saved state only when the search view was open.
     */
    String filter;
    MenuItem searchMenuItem;
    private boolean searchViewOpened;
    @Inject
    LoaderFactory loaderFactory;
    private UserContext userContext;
    private CurrentUser currentUser;
    /**
     * onCreate replaces this with the account's database user id, or with the user_id argument
     * when arguments exist. Bundle.getLong yields 0 if that key is absent.
     */
    private long userId = 1;
    private ContactListItemAdapter adapter;
    private ContactListMultiSelectSpinner spinner;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        changeAdapterCursor(loader, cursor);
    }

    final void reloadContacts() {
        // Restarting discards the old loader, so onCreateLoader runs again with the current groups
        // and filter.
        getLoaderManager().restartLoader(18, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate savedInstanceState: {}", savedInstanceState);
        super.onCreate(savedInstanceState);
        // Injection has to come before initLoader below, because onCreateLoader reads
        // loaderFactory.
        SfCTIApplication.fromContext(getActivity()).inject(this);
        Activity activity = getActivity();
        try {
            currentUser = UserManager.getInstance()
                                     .getCurrentUser();
            this.userId = currentUser.getAccount().getDbUserId();
            Bundle args = getArguments();
            if (args != null) {
                getArguments().getString("contact_id");
                this.userId = getArguments().getLong("user_id");
            }
            userContext = new UserContext(userId, currentUser.getAccount(), activity.getApplicationContext());
            SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
            int contactGroup = prefs.getInt(contactTypePrefKey, 0);
            // Stored ints map 0 to All, 1 to Mines and any other value to None. With nothing
            // stored, both groups default to All.
            contactGroups = contactGroup == 0 ? Groups.All : contactGroup == 1 ? Groups.Mines : Groups.None;
            int leadGroup = prefs.getInt(leadTypePrefKey, 0);
            leadGroups = leadGroup == 0 ? Groups.All : leadGroup == 1 ? Groups.Mines : Groups.None;
        } catch (UserManager.NotAuthenticatedException e) {
            logger.debug("onCreate NotAuthenticatedException {}", e);
            // Without an authenticated user, the hosting activity is finished.
            activity.finish();
        }
        filter = "";
        // Id 18 is the only loader this fragment handles; every loader callback rejects any other
        // id.
        getLoaderManager().initLoader(18, null, this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // spinner and searchMenuItem exist only once the view and the options menu have been
        // created, hence these null checks.
        if (spinner != null) {
            outState.putBoolean(spinnerShownKey, spinner.isOpen());
        }
        if (searchMenuItem != null) {
            outState.putBoolean("isSearchViewOpened", searchMenuItem.isActionViewExpanded());
            // The filter is saved only alongside an open search view; onCreateView likewise
            // restores it only in that case.
            outState.putString("filterBeforeChange", filter);
        } else {
            outState.putBoolean("isSearchViewOpened", false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        logger.debug("onCreate savedInstanceState: {}", savedInstanceState);
        View view = inflater.inflate(R.layout.contact_fragment, container, false);
        ButterKnife.inject(this, view);


        setHasOptionsMenu(true);

        Activity activity = getActivity();

        // The adapter starts with no cursor; changeAdapterCursor supplies one when a load
        // finishes.
        adapter = new ContactListItemAdapter(activity, null, 0);

        // Add the header
        View header = inflater.inflate(R.layout.contact_list_header, contactsView, false);
        // The header takes list position 0, which shifts every contact row one place past its
        // cursor row.
        contactsView.addHeaderView(header);

        // The header is added before setAdapter, which older ListView versions require.
        contactsView.setAdapter(adapter);

        if (savedInstanceState != null) {
            searchViewOpened = savedInstanceState.getBoolean("isSearchViewOpened");
            if (searchViewOpened)
                filter = savedInstanceState.getString("filterBeforeChange");
        }

        // The spinner is built after onCreate has set both group fields, so it opens showing the
        // stored selection.
        spinner = new ContactListMultiSelectSpinner(activity, contactGroups, leadGroups, container);

        // Spinner configuration
        spinner.setRadioGroupCheckedChangeListener(new GroupsChangeListener(this, activity));

        installSpinnerInActionBar(activity.getActionBar(), spinner);

        if (savedInstanceState != null && savedInstanceState.getBoolean(spinnerShownKey)) {
            // This reopens the spinner if it was open when the state was saved.
            spinner.performClick();
        }
        return view;
    }

    private void installSpinnerInActionBar(ActionBar actionBar, ContactListMultiSelectSpinner spinner) {
        // The spinner replaces the action bar's content as a custom view; onDestroyView removes it
        // again.
        actionBar.setCustomView(spinner);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
    }


    /**
     * Position 0 is the header and opens the creation screen. Any other position maps to cursor
     * row position - 1: tapping position 3 reads row 2, and that row's _ID identifies the contact
     * to show.
     */
    protected void handleItemClick(int position) {
        filter = "";
        if (position == 0) {
            logger.debug("onContactListItemClick: Click on header, open ContactCreationFragment");
            trackEvent(trackingScreen, "new_cont");
            ((MainActivity) getActivity()).addFragmentToBackStack(new ContactCreationFragment());
        } else {
            logger.debug("onContactListItemClick: position={} cursor position={}", position, position - 1);
            trackEvent(trackingScreen, "open_cont");
            Cursor c = adapter.getCursor();
            c.moveToPosition(position - 1);
            String contactId = c.getString(c.getColumnIndexOrThrow(BaseColumns._ID));
            ((MainActivity) getActivity()).addFragmentToBackStack(ContactDetailFragment.newInstance(userId, contactId));
        }
    }

    /**
     * The pressed row is mapped to cursor row position - 1 and loaded from the current user's
     * database, and its phone list is built. A non-empty list goes to a selection dialog; an empty
     * one gives a toast. This always returns true, so the long press counts as handled even on the
     * header.
     */
    protected boolean handleItemLongClick(int position, ListView listView) {
        if (position == 0) {
            logger.debug("onContactListItemLongClick: Long click over header, nothing");
        } else {
            logger.debug("onContactListItemLongClick: position={} cursor position={}", position, position - 1);
            trackEvent(trackingScreen, "call_cont");
            Cursor c = adapter.getCursor();
            c.moveToPosition(position - 1);
            String contactId = c.getString(c.getColumnIndexOrThrow(BaseColumns._ID));
            Person person = new Person(userContext);
            person.load(currentUser.getDatabase(), contactId);
            PhoneList phones = person.buildPhoneList(getActivity().getApplicationContext());
            if (!phones.isEmpty()) {
                PhonesSelectionDialog dialog = PhonesSelectionDialog.newInstance(phones, null, contactId);
                dialog.show(getFragmentManager(), null /* TAG */);
            } else {
                Toast.makeText(getActivity(), getString(R.string.contact_list_fragment_dialog_no_phones), Toast.LENGTH_LONG).show();
            }

        }
        return true;
    }

    @Override
    public void onDestroyView() {
        logger.debug("onDestroyView");
        super.onDestroyView();
        // This clears the spinner from the action bar and closes its open dialog, so neither
        // outlives the fragment's view.
        getActivity().getActionBar().setCustomView(null);
        if (spinner.isOpen()) {
            spinner.dismissDialog();
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        logger.debug("onCreateOptionsMenu");
        inflater.inflate(R.menu.menu_contact_list, menu);
        searchMenuItem = menu.findItem(R.id.action_contact_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(getString(R.string.contact_list_fragment_search_query_hint));
        // Restores the expanded state and text of the search view from what onSaveInstanceState
        // stored.
        if (searchViewOpened) {
            searchMenuItem.expandActionView();
            searchView.setQuery(filter, false);
        }

        // Collapsing the search view clears the filter and reloads; typing updates the filter and
        // reloads.
        searchMenuItem.setOnActionExpandListener(new SearchCollapseListener(this));

        searchView.setOnQueryTextListener(new SearchQueryListener(this));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (((MainActivity) getActivity()).getDrawerLayout().isDrawerOpen(Gravity.START)) {
            searchMenuItem.collapseActionView(); // Hide the SearchView while the drawer is open
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logger.debug("onOptionsItemSelected {}", item.getTitle());
        switch (item.getItemId()) {
            case R.id.action_contact_search:
                trackEvent(trackingScreen, "search");
                // Choosing search closes an open navigation drawer, and returning true marks the
                // item as handled.
                if (((MainActivity) getActivity()).getDrawerLayout().isDrawerOpen(Gravity.START)) {
                    ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        logger.debug("onDestroy");
        super.onDestroy();
        // Destroying loader 18 stops it from delivering cursors to an adapter that no longer
        // exists.
        getLoaderManager().destroyLoader(18);
    }

    private void trackEvent(final String screen, final String action) {
        SfCTIApplication.trackEventToAnalytics(screen, action, getActivity().getApplicationContext());
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        logger.debug("onCreateLoader id={}", id);
        if (id != 18) {
            throw new IllegalStateException("Loader " + id + " is not handled by this class");
        } else {
            // The loader captures the current groups and filter, which is why every change to them
            // restarts it.
            return loaderFactory.createContactListLoader(contactGroups, leadGroups, filter);
        }
    }

    public void changeAdapterCursor(Loader<Cursor> loader, Cursor cursor) {
        logger.debug("onLoadFinished id={}", loader.getId());
        if (loader.getId() != 18) {
            throw new IllegalStateException("Loader " + loader.getId() + " is not handled by this class");
        } else {
            // adapter is set in onCreateView; a cursor delivered before then is only logged.
            // changeCursor closes the cursor it replaces.
            if (adapter != null) {
                adapter.changeCursor(cursor);
            } else {
                logger.debug("onLoadFinished Trying to associate a ContactListLoader with an empty ContactListItemAdapter.");
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        logger.debug("onLoaderReset id={}", loader.getId());
        if (loader.getId() != 18) {
            throw new IllegalStateException("Loader " + loader.getId() + " is not handled by this class");
        } else {
            // swapCursor detaches the cursor without closing it, leaving that to the loader being
            // reset.
            adapter.swapCursor(null);
        }
    }

    /**
     * Reloads the contact list and stores the selected groups when the spinner selection changes.
     */
    private static class GroupsChangeListener implements OnRadioGroupCheckedChangeListener {
      final ContactListFragment fragment;
      final Activity activity;
      GroupsChangeListener(ContactListFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
      }

      /**
       * The groups are stored on the fragment before the restart so onCreateLoader sees them. Each
       * one is then saved by its ordinal, so onCreate can read it back.
       */
      @Override public void onGroupsChanged(Groups contacts, Groups leads) {
        ContactListFragment.logger.debug("onRadioGroupCheckedChange: {} {}", contacts,leads);
        fragment.contactGroups = contacts;
        fragment.leadGroups = leads;
        fragment.reloadContacts();
        SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt(ContactListFragment.contactTypePrefKey, contacts.ordinal());
        editor.putInt(ContactListFragment.leadTypePrefKey, leads.ordinal());
        editor.apply();
      }
    }

    private static class SearchCollapseListener implements MenuItem.OnActionExpandListener {
      final ContactListFragment fragment;
      SearchCollapseListener(ContactListFragment fragment) {
        this.fragment = fragment;
      }

      @Override public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the search view expand.
        return true;
      }

      @Override public boolean onMenuItemActionCollapse(MenuItem item) {
        ContactListFragment.logger.debug(
          "onCreateOptionsMenu collapsing searchview menu");
        // Collapsing clears the filter and restarts the loader, so the unfiltered list comes back.
        fragment.filter = "";
        fragment.getLoaderManager().restartLoader(
          18, null,
          fragment);
        return true;
      }
    }

    private static class SearchQueryListener implements SearchView.OnQueryTextListener {
      final ContactListFragment fragment;
      SearchQueryListener(ContactListFragment fragment) {
        this.fragment = fragment;
      }

      @Override public boolean onQueryTextSubmit(String s) {
        ContactListFragment.logger.debug(
          "onQueryTextSubmit {}", s);
        return false; // handled? do not use default action, false otherwise
      }

      @Override public boolean onQueryTextChange(String s) {
        ContactListFragment.logger.debug(
          "onQueryTextChange {}", s);
        if (fragment.searchMenuItem.isActionViewExpanded()) {
          // Only update the query filter while the search view is expanded
          fragment.filter = s;
        }
        // The loader restarts even when the filter was left unchanged, reloading with its current
        // value.
        fragment.getLoaderManager().restartLoader(
          18, null,
          fragment);
        return false; // handled? do not use default action, false otherwise
      }
    }
}

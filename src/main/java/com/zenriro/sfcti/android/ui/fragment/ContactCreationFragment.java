/*
 * Shows a form for creating a new contact or lead for the signed-in user and saves it as a Person
 * in that user's database. onCreate resolves the user; onCreateView binds the views, fills the
 * salutation and account spinners, locks the navigation drawer and applies the switch state, which
 * decides which fields are shown and which are saved. A back press validates the form and, if it
 * passes, builds the Person through saveNewPerson, saveContact or saveLead and saveCommonFields,
 * saves it and calls leaveFragment. The discard menu item calls leaveFragment without saving, and
 * leaveFragment unlocks the drawer and pops the back stack.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.common.collect.Lists;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.data.model.v1.Account;
import com.zenriro.sfcti.android.data.model.v1.Entity;
import com.zenriro.sfcti.android.data.model.v1.Person;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.ubersync.UserContext;
import com.zenriro.sfcti.android.ui.activity.MainActivity$OnBackPressedListener;
import com.zenriro.sfcti.android.utils.TextUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactCreationFragment extends Fragment implements MainActivity$OnBackPressedListener {
    protected static final Logger logger = LoggerFactory.getLogger(ContactCreationFragment.class.getSimpleName());

    protected String savedText;

    protected long savedId;

    /**
     * Null when no user is signed in; onCreateView checks it to skip building the view.
     */
    protected CurrentUser currentUser;
    protected UserContext userContext;
    protected Person newPerson;
    protected String contactId;
    protected long userId;
    protected Person person;

    protected LinearLayout contactTypeLayout;

    protected Switch contactTypeSwitch;

    // Edittexts to set the contact/lead data
    protected EditText lastNameEdit;
    protected EditText firstNameEdit;
    protected EditText leadCompanyEdit;
    protected EditText phoneNumberEdit;
    protected EditText mobilePhoneEdit;
    protected EditText emailEdit;

    protected EditText homePhoneEdit;

    protected EditText otherPhoneEdit;

    protected EditText faxEdit;

    protected RelativeLayout organisationFields;

    protected RelativeLayout contactNameMoreInfo;

    protected ImageView contactNameArrow;

    protected ImageView phoneListArrow;

    protected Spinner salutationSpinner;

    protected Spinner accountSpinner;

    protected LinearLayout morePhonesLayout;

    protected LinearLayout homePhoneLayout;

    protected LinearLayout otherPhoneLayout;

    /**
     * Cursor over all accounts, opened by getAccountNames and closed in onDestroy; the separate
     * local cursor in saveContact does not touch it.
     */
    protected Cursor accountCursor;
    protected ArrayAdapter<String> salutationAdapter;
    protected ArrayAdapter<String> accountAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate savedInstanceState: {}", savedInstanceState);
        super.onCreate(savedInstanceState);

        // If no user is signed in, the activity is finished and currentUser and userContext stay
        // null; then no view is made.
        try {
            // getCurrentUser throws NotAuthenticatedException when nobody is signed in, so the
            // next two lines run only for a signed-in user.
            this.currentUser = UserManager.getInstance().getCurrentUser();
            this.userContext = new UserContext(this.currentUser.getAccount().getDbUserId(), this.currentUser.getAccount(), getActivity());
            // Only a signed-in user gets the discard menu.
            setHasOptionsMenu(true);
        } catch (UserManager.NotAuthenticatedException ex) {
            logger.debug("onCreateView NotAuthenticatedException {}", ex);
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.debug("onCreateView savedInstanceState: {}", savedInstanceState);
        // Not signed in: onCreate has finished the activity, so no view is made.
        if (this.currentUser == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_contact_creation, container, false);
        // Fills every view field and attaches the switch and arrow listeners; all the code below
        // and every handler depend on this having run.
        ButterKnife.inject(this, view);

        // Load the user salutations to the spinner
        String[] salutationArray =
                getResources().getStringArray(R.array.contact_creation_fragment_salutation_list);
        this.salutationAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(),
                android.R.layout.simple_spinner_item, salutationArray);
        salutationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.salutationSpinner.setAdapter(salutationAdapter);

        // Load the user accounts to the spinner
        List<String> accountArray = getAccountNames();
        // Position 0 of this adapter is the none entry, so the spinner starts with no account
        // selected.
        this.accountAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(),
                android.R.layout.simple_spinner_item, accountArray);
        accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.accountSpinner.setAdapter(accountAdapter);

        // lock the navigation drawer while the contact is being created
        Activity mainActivity = getActivity();
        setupActionBar(mainActivity.getActionBar());
        DrawerLayout drawerLayout = mainActivity.findViewById(
                R.id.drawer_layout);
        // Locked closed here and unlocked only in leaveFragment, so a back press that fails
        // validation leaves the drawer locked.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Rebuilds the options menu so onCreateOptionsMenu adds the discard item.
        mainActivity.invalidateOptionsMenu();
        // The switch listener fires only on changes, so the initial visibility of the
        // type-specific fields is applied here by hand.
        changeContactType(this.contactTypeSwitch);
        return view;
    }

    /**
     * Returns the list of names of all the accounts of the current user, preceded by the "none" entry.
     *
     * @return the list of names
     */
    private List<String> getAccountNames() {
        logger.debug("getAccountList");
        // Each row's name column becomes one entry after the none entry; for accounts A and B the
        // list is [none, A, B]. A duplicate name appears twice, and saveContact then matches by
        // name.
        this.accountCursor = Account.queryAll(this.currentUser.getDatabase());
        List<String> accountList = Lists.newArrayList();
        accountList.add(getString(R.string.contact_creation_fragment_account_none));
        // A fresh cursor sits before its first row, so moveToNext visits every row, and an empty
        // result leaves only the none entry.
        while (accountCursor.moveToNext()) {
            accountList.add(
                    accountCursor.getString(accountCursor.getColumnIndexOrThrow("name")));
        }
        return accountList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor is null if onCreateView never ran, as when no user is signed in.
        if (accountCursor != null && !accountCursor.isClosed()) {
            accountCursor.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(
            final Menu menu, final MenuInflater inflater) {
        logger.debug("onCreateOptionsMenu");
        inflater.inflate(R.menu.menu_contact_new, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Discard leaves without validation or saving; the item is still passed to super and its
        // result returned.
        if (item.getItemId() == R.id.action_discard) {
            logger.debug("onOptionsItemSelected discard new contact creation, go back to " +
                    "previous fragment");
            leaveFragment(getActivity());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean handleBackPressed() {
        logger.debug("onBackPressed");
        // Validation runs in order and stops at the first failure: an empty last name is rejected
        // for both types, then an empty company only for a lead (switch unchecked). If both are
        // empty, only the last-name error shows. A last name of a single space passes this check.
        if (this.lastNameEdit.getText().toString().isEmpty()) {
            logger.debug(
                    "onBackPressed trying to save a new contact without last name, showing err" +
                            "or");
            this.lastNameEdit.setError(
                    getString(R.string.contact_creation_fragment_empty_last_name_error_message));
            this.lastNameEdit.requestFocus();
        } else if (!contactTypeSwitch.isChecked() &&
                TextUtils.isEmpty(this.leadCompanyEdit.getText())) {
            this.leadCompanyEdit.setError(
                    getString(R.string.contact_creation_fragment_empty_lead_company_error_message));
            this.leadCompanyEdit.requestFocus();
        } else {
            // Save new contact or lead
            saveNewPerson();
        }
        // True on every path, whether the person was saved or an error shown.
        return true;
    }

    /**
     * Gives persistence to the new contact.
     */
    protected void saveNewPerson() {
        logger.debug("saveNewPerson");
        // A fresh Person for each save; the switch state picks which method sets the type-specific
        // fields.
        this.newPerson = new Person(userContext);
        if (contactTypeSwitch.isChecked()) {
            saveContact(newPerson);
        } else {
            saveLead(newPerson);
        }
        logger.debug("saveNewPerson saving {}", newPerson.toString());
        // Saved before leaving, so the back stack is popped only after the write returns.
        this.newPerson.save(this.currentUser.getDatabase());
        Activity activity = getActivity();
        // The activity was taken before popBackStack, and the toast uses the application context,
        // so it still shows after the fragment leaves.
        leaveFragment(activity);
        Toast.makeText(activity.getApplicationContext(),
                contactTypeSwitch.isChecked() ?
                        getString(R.string.contact_creation_fragment_new_contact_toast) :
                        getString(R.string.contact_creation_fragment_new_lead_toast),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Undoes what onCreateView set on the activity: hides the keyboard using the content view's
     * window token, unlocks the drawer and rebuilds the options menu, then pops the back stack to
     * return to the previous fragment.
     */
    protected void leaveFragment(Activity activity) {
        //hide the keyboard
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                activity.findViewById(android.R.id.content).getWindowToken(), 0);
        //unlock the navigation drawer of the main activity
        DrawerLayout drawerLayout = activity.findViewById(
                R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        activity.invalidateOptionsMenu();
        //go back to previous fragment
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Fills the given person with the contact data of the form.
     *
     * @param contact the contact to be filled
     */
    protected void saveContact(Person contact) {
        logger.debug("saveContact");
        saveCommonFields(contact);
        contact.setType(Person.PersonType.CONTACT);
        // Account either selected or not set
        String accountName = (String) this.accountSpinner.getSelectedItem();
        // The none entry means no account and clears the account id. Otherwise the id of the first
        // account row with that name is used; if no row matches, the account id is left unset.
        if (!getString(R.string.contact_creation_fragment_account_none).equals(accountName)) {
            // This local cursor shadows the field of the same name, and the finally closes it even
            // when reading the id throws.
            Cursor accountCursor = Account.queryByName(this.currentUser.getDatabase(), accountName);
            try {
                if (accountCursor.moveToFirst()) {
                    contact.setAccountId(accountCursor.getString(
                            accountCursor.getColumnIndexOrThrow("_id")));
                }
            } finally {
                accountCursor.close();
            }
        } else {
            contact.setAccountId(null);
        }
        // Home and other phones exist only for contacts and are set to null explicitly when empty,
        // unlike the common fields, which are left unset.
        String phoneNumber = this.homePhoneEdit.getText().toString();
        // Home phone number data
        if (!com.zenriro.sfcti.android.utils.TextUtils.isEmpty(phoneNumber)) {
            contact.setHomePhone(phoneNumber);
        } else {
            contact.setHomePhone(null);
        }
        phoneNumber = this.otherPhoneEdit.getText().toString();
        // Other phone number data
        if (!com.zenriro.sfcti.android.utils.TextUtils.isEmpty(phoneNumber)) {
            contact.setOtherPhone(phoneNumber);
        } else {
            contact.setOtherPhone(null);
        }
    }

    /**
     * Fills the given person with the lead data of the form.
     *
     * @param lead the lead to be filled
     */
    protected void saveLead(Person lead) {
        logger.debug("saveLead");
        saveCommonFields(lead);
        // Set to save as lead
        lead.setType(Person.PersonType.LEAD);
        // Validation in handleBackPressed requires a company for a lead before this runs.
        String companyName = this.leadCompanyEdit.getText().toString();
        // Company either set or not
        if (!com.zenriro.sfcti.android.utils.TextUtils.isEmpty(companyName)) {
            lead.setCompany(companyName);
        } else {
            lead.setCompany(null);
        }
    }

    /**
     * Prepares the contact/lead full name depending on its components.
     *
     * @param firstName the first name of the contact/lead
     * @param lastName  the last name of the contact/lead
     * @return the full name of the contact/lead
     */
    protected String joinName(String firstName, String lastName) {
        // Joins the names with one space when a first name is given: ("Ann", "Lee") gives "Ann
        // Lee", and ("", "Lee") gives "Lee". Both arguments must be non-null; saveCommonFields
        // passes the EditText text converted to String.
        if (!firstName.equals("")) {
            return firstName + " " + lastName;
        } else {
            return lastName;
        }
    }

    /**
     * Stores common contact and lead data to the new Person object.
     *
     * @param person the person to store the data to
     */
    protected void saveCommonFields(Person person) {
        logger.debug("saveCommonFields");
        // The id comes from TaskCreationFragment's local id helper, and the flags mark the person
        // as a visible, dirty, undeleted record created in the app.
        person.setId(TaskCreationFragment.generateLocalId(getActivity()));
        person.setOwnerId(this.currentUser.getAccount().getUserId());
        person.setVisible(true);
        person.setDirty(true);
        person.setDeleted(false);
        person.setCreatedInApp(true);
        String lastName = this.lastNameEdit.getText().toString();
        // Last name data
        if (!com.zenriro.sfcti.android.utils.TextUtils.isEmpty(lastName)) {
            person.setLastName(lastName);
        }
        String firstName = this.firstNameEdit.getText().toString();
        // First name data
        if (!com.zenriro.sfcti.android.utils.TextUtils.isEmpty(firstName)) {
            person.setFirstName(firstName);
        }
        person.setName(joinName(firstName, lastName));
        String salutation = (String) this.salutationSpinner.getSelectedItem();
        // Salutation either set or not
        if (!getString(R.string.contact_creation_fragment_salutation_none).equals(salutation)) {
            person.setSalutation(salutation);
        }
        String phoneNumber = this.phoneNumberEdit.getText().toString();
        // Phone number data
        if (!com.zenriro.sfcti.android.utils.TextUtils.isEmpty(phoneNumber)) {
            person.setPhone(phoneNumber);
        }
        phoneNumber = this.mobilePhoneEdit.getText().toString();
        // Mobile phone number data
        if (!com.zenriro.sfcti.android.utils.TextUtils.isEmpty(phoneNumber)) {
            person.setMobilePhone(phoneNumber);
        }
        phoneNumber = this.faxEdit.getText().toString();
        // Fax number data
        if (!com.zenriro.sfcti.android.utils.TextUtils.isEmpty(phoneNumber)) {
            person.setFax(phoneNumber);
        }
        String email = this.emailEdit.getText().toString();
        // Email data
        if (!com.zenriro.sfcti.android.utils.TextUtils.isEmpty(email)) {
            person.setEmail(email);
        }
        person.setPersistence(Entity.Persistence.LOCAL_NEW);
    }

    /**
     * Changes the view depending on the chosen type of contact.
     *
     * @param v the switch whose state has changed.
     */
    protected void changeContactType(Switch v) {
        // Checked means contact: the account spinner and the home and other phone rows show, and
        // the company field hides; unchecked means lead and reverses all four. Hidden fields keep
        // their text, but only the fields of the chosen type are saved.
        logger.debug("changeContactType {}", v.isChecked());
        if (v.isChecked()) {// contact
            this.accountSpinner.setVisibility(View.VISIBLE);
            this.leadCompanyEdit.setVisibility(View.GONE);
            this.homePhoneLayout.setVisibility(View.VISIBLE);
            this.otherPhoneLayout.setVisibility(View.VISIBLE);
        } else { //lead
            this.accountSpinner.setVisibility(View.GONE);
            this.leadCompanyEdit.setVisibility(View.VISIBLE);
            this.homePhoneLayout.setVisibility(View.GONE);
            this.otherPhoneLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Expands or collapses the view (showing the more information) for the contact/lead name.
     */
    protected void expandOrCollapseContactNameData() {
        logger.debug("expandOrCollapseContactNameData {}",
                this.contactNameMoreInfo.getVisibility() == View.VISIBLE ? "collapse" : "expand");
        // Anything but VISIBLE, including INVISIBLE, turns VISIBLE, and VISIBLE turns GONE. The
        // arrow is chosen from the new state, so an expanded panel shows arrow_up and a collapsed
        // one arrow_down.
        this.contactNameMoreInfo.setVisibility(
                this.contactNameMoreInfo.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        this.contactNameArrow.setImageResource(
                this.contactNameMoreInfo.getVisibility() == View.VISIBLE ?
                        R.drawable.arrow_up : R.drawable.arrow_down);
    }

    /**
     * Expands or collapses the view for the contact/lead phones.
     */
    protected void expandOrCollapsePhoneList() {
        logger.debug("expandOrCollapsePhoneList {}",
                this.morePhonesLayout.getVisibility() == View.VISIBLE ? "collapse" : "expand");
        // Same toggle as the name panel, for the extra phone rows.
        this.morePhonesLayout.setVisibility(
                this.morePhonesLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        this.phoneListArrow.setImageResource(
                this.morePhonesLayout.getVisibility() == View.VISIBLE ?
                        R.drawable.arrow_up : R.drawable.arrow_down);
    }

    protected void setupActionBar(ActionBar actionBar) {
        // The action bar must be non-null. The custom view is cleared first, and setDisplayOptions
        // with one argument replaces all display flags, so only home, home-as-up and title stay
        // on.
        actionBar.setCustomView(null);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME |
                ActionBar.DISPLAY_HOME_AS_UP |
                ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getString(R.string.contact_creation_fragment_actionbar_title));
    }
}

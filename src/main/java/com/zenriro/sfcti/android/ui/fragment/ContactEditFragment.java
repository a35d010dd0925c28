package com.zenriro.sfcti.android.ui.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.data.model.v1.Account;
import com.zenriro.sfcti.android.data.model.v1.Entity.Persistence;
import com.zenriro.sfcti.android.data.model.v1.Person;
import com.zenriro.sfcti.android.data.model.v1.Person.PersonType;
import com.zenriro.sfcti.android.ubersync.UserContext;
import com.zenriro.sfcti.android.utils.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment responsible for displaying an edit contact layout.
 */
public class ContactEditFragment extends ContactCreationFragment {

    // The logger
    static final Logger logger = LoggerFactory.getLogger(ContactEditFragment.class.getSimpleName());

    // UI components

    @InjectView(R.id.contact_delete_textview)
    protected TextView tvContactDelete;

    /**
     * Returns a new {@link ContactEditFragment} to initialize the screen with.
     *
     * @param userId The identifier of the user the contact belongs to.
     * @param contactId The unique identifier for the contact to edit.
     * @return a new {@link ContactEditFragment} to initialize the screen with.
     */
    public static ContactEditFragment newInstance(long userId, String contactId) {
        logger.debug("editContact {} {}", userId, contactId);
        ContactEditFragment contactEditFragment = new ContactEditFragment();
        Bundle arguments = new Bundle();
        arguments.putString("contact_id", contactId);
        arguments.putLong("user_id", userId);
        contactEditFragment.setArguments(arguments);
        return contactEditFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate savedInstanceState: {}", savedInstanceState);
        super.onCreate(savedInstanceState);
        // Not signed in: super.onCreate has finished the activity.
        if (currentUser == null) {
            return;
        }

        // Retrieve arguments supplied when instance was initialized
        Bundle args = getArguments();
        // Without arguments, contactId and userId keep whatever values the fields already hold.
        if (args != null) {
            contactId = args.getString("contact_id");
            userId = args.getLong("user_id");
        }

        // userContext must exist before onCreateView builds the Person from it.
        userContext = new UserContext(userId, currentUser.getAccount(), getActivity());

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        logger.debug("onCreateView savedInstanceState: {}", savedInstanceState);
        if (view == null) {
            return null;
        }

        // The person is reloaded from the database each time the view is created. populateFields
        // then overwrites the form with the stored values.
        person = new Person(userContext);
        person.load(currentUser.getDatabase(), contactId);
        contactTypeSwitch.setChecked(person.getType() == PersonType.CONTACT);

        // Can not switch between lead and contact
        contactTypeLayout.setVisibility(View.GONE);

        // Can only delete contact if it's an edit contact fragment
        tvContactDelete.setVisibility(View.VISIBLE);

        // This must run after super.onCreateView, which inflates the layout these fields belong
        // to.
        populateFields();
        return view;
    }

    /**
     * Populate the UI form fields once the contact
     * has been loaded
     */
    private void populateFields() {
        logger.debug("onContactLoaded");

        String lastName = person.getLastName();
        // Blank stored values leave the field as inflated instead of writing empty text.
        if (!TextUtils.isBlank(lastName)) {
            lastNameEdit.setText(lastName);
        }

        String firstName = person.getFirstName();
        if (!TextUtils.isBlank(firstName)) {
            firstNameEdit.setText(firstName);
        }

        String salutation = person.getSalutation();
        if (!TextUtils.isBlank(salutation)) {
            int position = salutationAdapter.getPosition(salutation);
            salutationSpinner.setSelection(position);
        }

        PersonType personType = person.getType();
        // Contacts show their account in the spinner. Leads show a free-text company instead.
        if (personType == PersonType.CONTACT) {
            Account account = person.getAccount();
            if (account != null) {
                String name = account.getName();
                if (!TextUtils.isBlank(name)) {
                    int position = accountAdapter.getPosition(name);
                    accountSpinner.setSelection(position);
                }
            }
        }
        else {
            String company = person.getCompany();
            if (!TextUtils.isBlank(company)) {
                leadCompanyEdit.setText(company);
            }
        }

        String phone = person.getPhone();
        if (!TextUtils.isBlank(phone)) {
            phoneNumberEdit.setText(phone);
        }

        String mobilePhone = person.getMobilePhone();
        if (!TextUtils.isBlank(mobilePhone)) {
            mobilePhoneEdit.setText(mobilePhone);
        }

        String fax = person.getFax();
        if (!TextUtils.isBlank(fax)) {
            faxEdit.setText(fax);
        }

        // Home and other phone are filled only for contacts, matching the fields isUnchanged and
        // saveContact deal with.
        if (personType == PersonType.CONTACT) {
            String homePhone = person.getHomePhone();
            if (!TextUtils.isBlank(homePhone)) {
                homePhoneEdit.setText(homePhone);
            }

            String otherPhone = person.getOtherPhone();
            if (!TextUtils.isBlank(otherPhone)) {
                otherPhoneEdit.setText(otherPhone);
            }
        }

        String email = person.getEmail();
        if (!TextUtils.isBlank(email)) {
            emailEdit.setText(email);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveNewPerson() {
        logger.debug("saveNewPerson");

        Activity activity = getActivity();

        // No changes have been made to the contact, navigate back
        // without saving
        if (isUnchanged()) {
            leaveFragment(activity);
            return;
        }

        // The checkbox was set from the loaded type in onCreateView. It decides whether the
        // contact-only or lead-only fields are written.
        if (contactTypeSwitch.isChecked()) {
            saveContact(person);
        } else {
            saveLead(person);
        }

        logger.debug("saveNewPerson saving {}", person.toString());
        person.save(currentUser.getDatabase());

        // The toast uses the application context so it does not depend on the activity being
        // navigated away from.
        leaveFragment(activity);

        Context context = activity.getApplicationContext();
        String toastMessage;
        // The checkbox is read again so the message matches the type that was saved.
        if (contactTypeSwitch.isChecked())
            toastMessage = getString(R.string.contact_edit_fragment_contact_changes_save_title);
        else
            toastMessage = getString(R.string.contact_edit_fragment_lead_changes_save_title);
        Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void saveCommonFields(Person p) {
        logger.debug("saveCommonFields");

        // Last name
        String lastName = lastNameEdit.getText().toString();
        // Blank input clears the stored value to null rather than keeping the old one. The other
        // optional fields below follow the same rule.
        if (!TextUtils.isBlank(lastName)) {
            p.setLastName(lastName);
        } else {
            p.setLastName(null);
        }

        // First name (optional)
        String firstName = firstNameEdit.getText().toString();
        if (!TextUtils.isBlank(firstName)) {
            p.setFirstName(firstName);
        } else {
            p.setFirstName(null);
        }

        // The name is built from the raw field text, not the null-coalesced values set above.
        String name = joinName(firstName, lastName);
        if (!name.equals(p.getName()))
            p.setName(name);

        // Salutation (optional)
        String salutation = (String) salutationSpinner.getSelectedItem();
        // The none label is stored as null, never as salutation text.
        if (!getString(R.string.contact_creation_fragment_salutation_none).equals(salutation)) {
            p.setSalutation(salutation);
        } else {
            p.setSalutation(null);
        }

        // Phone (optional)
        String phone = phoneNumberEdit.getText().toString();
        if (!TextUtils.isBlank(phone)) {
            p.setPhone(phone);
        } else {
            p.setPhone(null);
        }

        // Mobile phone (optional)
        String mobilePhone = mobilePhoneEdit.getText().toString();
        if (!TextUtils.isBlank(mobilePhone)) {
            p.setMobilePhone(mobilePhone);
        } else {
            p.setMobilePhone(null);
        }

        // Fax (optional)
        String fax = faxEdit.getText().toString();
        if (!TextUtils.isBlank(fax)) {
            p.setFax(fax);
        } else {
            p.setFax(null);
        }

        // Email (optional)
        String email = emailEdit.getText().toString();
        if (!TextUtils.isBlank(email)) {
            p.setEmail(email);
        } else {
            p.setEmail(null);
        }

        // Every edit save marks the person dirty and DIRTY_FROM_DB before person.save runs.
        p.setDirty(true);
        p.setPersistence(Persistence.DIRTY_FROM_DB);
    }

    /**
     * Delete contact
     */
    @OnClick(R.id.contact_delete_textview)
    protected void deleteContact() {
        logger.debug("deleteContact");
        SfCTIApplication.trackEventToAnalytics("contedit", "delete", getActivity().getApplicationContext());

        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.contact_edit_fragment_alert_dialog_delete_contact_title))
                .setMessage(getString(R.string.contact_edit_fragment_alert_dialog_delete_contact_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logger.debug("deleteContact alertdialog onClick positive button");
                        // Deletion only flags the record and saves it. It uses the same dirty and
                        // DIRTY_FROM_DB marking as an edit, so the row stays in the database with
                        // its deleted flag set.
                        person.setDeleted(true);
                        person.setDirty(true);
                        person.setPersistence(Persistence.DIRTY_FROM_DB);
                        person.save(currentUser.getDatabase());
                        // The screen is left as saving leaves it, only after the save call
                        // returns. Cancelling leaves the screen and the record untouched.
                        leaveFragment(getActivity());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logger.debug("deleteContact alertdialog onClick negative button");
                        // Do nothing
                    }
                }).show();
    }

    /**
     * @return true if the field value for this contact have not been altered
     * from the resource value when ContactEditFragment initially loaded;
     * otherwise false
     */
    private boolean isUnchanged() {
        // Which fields are compared depends on the checkbox. Contacts check account, home and
        // other phone; leads check company. Both check the common fields.
        boolean unchanged = false;
        boolean commonFieldsUnchanged = areCommonFieldsUnchanged();
        if (contactTypeSwitch.isChecked()) {
            boolean accountsUnchanged;
            if (person.getAccount() == null) {
                Object selectedLabel = accountSpinner.getSelectedItem();
                // With no stored account, the account counts as unchanged only while the spinner
                // still shows the none label.
                accountsUnchanged = selectedLabel.equals(getString(R.string.contact_creation_fragment_account_none));
            } else {
                String accountId = null;
                int accountPosition = accountSpinner.getSelectedItemPosition();
                // Spinner position 3 reads cursor row 2, because the none entry sits one place
                // ahead of the cursor rows. When none is selected, accountId stays null.
                if (accountPosition != 0) {
                    // Account position 0 is account none
                    accountCursor.moveToPosition(accountPosition - 1);
                    accountId = accountCursor.getString(accountCursor.getColumnIndexOrThrow("_id"));

                }
                // textEquals treats null as empty, so a null stored account id matches the none
                // selection.
                accountsUnchanged = textEquals(person.getAccountId(), accountId);
            }
            boolean homePhoneUnchanged = textEquals(person.getHomePhone(), homePhoneEdit.getText());
            boolean otherPhoneUnchanged = textEquals(person.getOtherPhone(), otherPhoneEdit.getText());
            unchanged = commonFieldsUnchanged && accountsUnchanged && homePhoneUnchanged && otherPhoneUnchanged;
        } else {
            boolean companyUnchanged = textEquals(person.getCompany(), leadCompanyEdit.getText());
            unchanged = commonFieldsUnchanged && companyUnchanged;
        }
        return unchanged;
    }

    /**
     * @return true if common fields have not been altered from the resource
     * value when ContactEditFragment initially loaded; otherwise
     * false
     */
    private boolean areCommonFieldsUnchanged() {
        boolean unchanged = false;

        // First name
        boolean firstNameUnchanged = textEquals(person.getFirstName(), firstNameEdit.getText());

        // Last name
        boolean lastNameUnchanged = textEquals(person.getLastName(), lastNameEdit.getText());

        // Salutation
        boolean salutationUnchanged;
        // Position 0 is taken as no salutation. It matches any blank stored salutation, whether
        // null or empty.
        if (salutationSpinner.getSelectedItemPosition() == 0) {
            salutationUnchanged = TextUtils.isBlank(person.getSalutation());
        } else {
            salutationUnchanged = textEquals(person.getSalutation(), (String) salutationSpinner.getSelectedItem());
        }

        // Phone
        boolean phoneUnchanged = textEquals(person.getPhone(), phoneNumberEdit.getText());

        // Mobile phone
        boolean mobilePhoneUnchanged = textEquals(person.getMobilePhone(), mobilePhoneEdit.getText());

        // Fax
        boolean faxUnchanged = textEquals(person.getFax(), faxEdit.getText());

        // Email
        boolean emailUnchanged = textEquals(person.getEmail(), emailEdit.getText());

        unchanged = lastNameUnchanged && firstNameUnchanged &&
                salutationUnchanged && phoneUnchanged &&
                mobilePhoneUnchanged && faxUnchanged && emailUnchanged;
        return unchanged;
    }

    /**
     * Helper method to compare if two strings are equal; each of them
     * is coalesced to "" if null.
     *
     * @param s1 The first string to be compare
     * @param s2 The second string to be compare
     * @return True if the strings are equal, otherwise false
     */
    private boolean textEquals(String s1, CharSequence s2) {
        // Null on either side is treated as empty, so a null stored value matches an empty field.
        // Whitespace-only text does not match null, even though saving writes null for blank text.
        if (s1 == null) s1 = "";
        if (s2 == null) s2 = "";
        return s2.toString().equals(s1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupActionBar(ActionBar actionBar) {
        super.setupActionBar(actionBar);
        actionBar.setTitle(getString(R.string.contact_edit_fragment_actionbar_title));
    }
}

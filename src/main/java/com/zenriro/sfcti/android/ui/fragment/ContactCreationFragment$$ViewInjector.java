/*
 * Binds the views of a contact-creation fragment and wires three of them to its handlers. inject
 * looks up each required view in source by id, casts it to the field's type and stores it on the
 * target. It then attaches a checked-change listener to the type switch and debounced click
 * listeners to the two arrow images; reset nulls every field inject set. Each listener is a static
 * nested class that holds the target and forwards the event to one fragment method, so the
 * fragment is fully bound before any event can reach it.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenriro.sfcti.android.R;

/**
 * Implements the ButterKnife injector contract for the fragment and its subtypes, so
 * ButterKnife.inject on the fragment fills these fields; the target's fields must be reachable
 * from this package, which the fragment's protected fields are.
 */
public class ContactCreationFragment$$ViewInjector<T extends ContactCreationFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView throws, quoting the given description, when source holds no view with
        // that id, so a layout lacking any of these ids fails at bind time instead of leaving a
        // null field; castView then casts to the field's declared type and reports the same
        // description on a type mismatch.
        target.contactTypeLayout = finder.castView(finder.findRequiredView(source, R.id.contact_type_linearlayout, "field 'llContactType'"), R.id.contact_type_linearlayout, "field 'llContactType'");
        View switchView;
        // The switch view is kept in a local because it is both stored in a field and given a
        // listener; the description names both the field and the handler for the error message.
        switchView = finder.findRequiredView(source, R.id.contact_type_switch, "field 'swContactType' and method 'changeContactType'");
        target.contactTypeSwitch = finder.castView(switchView, R.id.contact_type_switch, "field 'swContactType'");
        ((CompoundButton)switchView).setOnCheckedChangeListener(new ContactTypeCheckedChange(this, target, finder));
        target.lastNameEdit = finder.castView(finder.findRequiredView(source, R.id.contact_last_name_edittext, "field 'etContactLastName'"), R.id.contact_last_name_edittext, "field 'etContactLastName'");
        target.firstNameEdit = finder.castView(finder.findRequiredView(source, R.id.contact_first_name_edittext, "field 'etContactFirstName'"), R.id.contact_first_name_edittext, "field 'etContactFirstName'");
        target.salutationSpinner = finder.castView(finder.findRequiredView(source, R.id.contact_salutation_spinner, "field 'spContactSalutation'"), R.id.contact_salutation_spinner, "field 'spContactSalutation'");
        View nameArrowView;
        nameArrowView = finder.findRequiredView(source, R.id.contact_name_arrow_imageview, "field 'ivContactNameArrow' and method 'expandOrCollapseContactNameData'");
        target.contactNameArrow = finder.castView(nameArrowView, R.id.contact_name_arrow_imageview, "field 'ivContactNameArrow'");
        // A click on the name arrow toggles the extra name fields through the fragment.
        nameArrowView.setOnClickListener(new NameArrowClick(this, target));
        target.contactNameMoreInfo = finder.castView(finder.findRequiredView(source, R.id.contact_name_more_information_relativelayout, "field 'rlContactNameMoreInformation'"), R.id.contact_name_more_information_relativelayout, "field 'rlContactNameMoreInformation'");
        target.organisationFields = finder.castView(finder.findRequiredView(source, R.id.organisation_fields_relativelayout, "field 'rlOrganisationFields'"), R.id.organisation_fields_relativelayout, "field 'rlOrganisationFields'");
        target.leadCompanyEdit = finder.castView(finder.findRequiredView(source, R.id.lead_company_edittext, "field 'etLeadCompany'"), R.id.lead_company_edittext, "field 'etLeadCompany'");
        target.accountSpinner = finder.castView(finder.findRequiredView(source, R.id.contact_account_spinner, "field 'spContactAccount'"), R.id.contact_account_spinner, "field 'spContactAccount'");
        View phoneArrowView;
        phoneArrowView = finder.findRequiredView(source, R.id.phone_list_arrow_imageview, "field 'ivPhoneListArrow' and method 'expandOrCollapsePhoneList'");
        target.phoneListArrow = finder.castView(phoneArrowView, R.id.phone_list_arrow_imageview, "field 'ivPhoneListArrow'");
        // A click on the phone arrow toggles the extra phone rows.
        phoneArrowView.setOnClickListener(new PhoneArrowClick(this, target));
        target.morePhonesLayout = finder.castView(finder.findRequiredView(source, R.id.more_phones_linearlayout, "field 'llMorePhones'"), R.id.more_phones_linearlayout, "field 'llMorePhones'");
        target.homePhoneLayout = finder.castView(finder.findRequiredView(source, R.id.home_phone_number_linearlayout, "field 'llHomePhoneNumber'"), R.id.home_phone_number_linearlayout, "field 'llHomePhoneNumber'");
        target.otherPhoneLayout = finder.castView(finder.findRequiredView(source, R.id.other_phone_number_linearlayout, "field 'llOtherPhoneNumber'"), R.id.other_phone_number_linearlayout, "field 'llOtherPhoneNumber'");
        target.phoneNumberEdit = finder.castView(finder.findRequiredView(source, R.id.phone_number_edittext, "field 'etPhoneNumber'"), R.id.phone_number_edittext, "field 'etPhoneNumber'");
        target.mobilePhoneEdit = finder.castView(finder.findRequiredView(source, R.id.mobile_phone_number_edittext, "field 'etMobilePhoneNumber'"), R.id.mobile_phone_number_edittext, "field 'etMobilePhoneNumber'");
        target.homePhoneEdit = finder.castView(finder.findRequiredView(source, R.id.home_phone_number_edittext, "field 'etHomePhoneNumber'"), R.id.home_phone_number_edittext, "field 'etHomePhoneNumber'");
        target.otherPhoneEdit = finder.castView(finder.findRequiredView(source, R.id.other_phone_number_edittext, "field 'etOtherPhoneNumber'"), R.id.other_phone_number_edittext, "field 'etOtherPhoneNumber'");
        target.faxEdit = finder.castView(finder.findRequiredView(source, R.id.fax_number_edittext, "field 'etFaxNumber'"), R.id.fax_number_edittext, "field 'etFaxNumber'");
        target.emailEdit = finder.castView(finder.findRequiredView(source, R.id.contact_email_edittext, "field 'etContactEmail'"), R.id.contact_email_edittext, "field 'etContactEmail'");
    }

    /**
     * Drops all twenty view references that inject stored, the same set of fields, so the fragment
     * stops holding the views; the listeners stay attached to the views themselves.
     */
    public void reset(T target) {
        target.contactTypeLayout = null;
        target.contactTypeSwitch = null;
        target.lastNameEdit = null;
        target.firstNameEdit = null;
        target.salutationSpinner = null;
        target.contactNameArrow = null;
        target.contactNameMoreInfo = null;
        target.organisationFields = null;
        target.leadCompanyEdit = null;
        target.accountSpinner = null;
        target.phoneListArrow = null;
        target.morePhonesLayout = null;
        target.homePhoneLayout = null;
        target.otherPhoneLayout = null;
        target.phoneNumberEdit = null;
        target.mobilePhoneEdit = null;
        target.homePhoneEdit = null;
        target.otherPhoneEdit = null;
        target.faxEdit = null;
        target.emailEdit = null;
    }

    /**
     * Forwards the switch's checked change to changeContactType; the new checked value is not
     * passed on, because the handler reads it from the switch.
     */
    private static class ContactTypeCheckedChange implements CompoundButton.OnCheckedChangeListener {
        final ContactCreationFragment$$ViewInjector injector;
        final ContactCreationFragment target;
        final ButterKnife.Finder finder;

        ContactTypeCheckedChange(ContactCreationFragment$$ViewInjector injector, ContactCreationFragment contactcreationfragment, ButterKnife.Finder finder) {
            super();
            this.injector = injector;
            target = contactcreationfragment;
            this.finder = finder;
        }

        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // castParam casts the CompoundButton to Switch, naming the listener method and both
            // parameter positions in the error if the cast fails.
            target.changeContactType((Switch)finder.castParam(button, "onCheckedChanged", 0, "changeContactType", 0));
        }
    }

    /**
     * DebouncingOnClickListener calls doClick only while it is enabled, dropping further clicks
     * until it re-enables itself on the main thread, so a double tap cannot toggle the panel twice
     * in one frame.
     */
    private static class NameArrowClick extends DebouncingOnClickListener {
        final ContactCreationFragment$$ViewInjector injector;
        final ContactCreationFragment target;

        NameArrowClick(ContactCreationFragment$$ViewInjector injector, ContactCreationFragment contactcreationfragment) {
            super();
            this.injector = injector;
            target = contactcreationfragment;
        }

        @Override
        public void doClick(View view) {
            target.expandOrCollapseContactNameData();
        }
    }

    /**
     * Same debounce as NameArrowClick, forwarding to the phone list toggle.
     */
    private static class PhoneArrowClick extends DebouncingOnClickListener {
        final ContactCreationFragment$$ViewInjector injector;
        final ContactCreationFragment target;

        PhoneArrowClick(ContactCreationFragment$$ViewInjector injector, ContactCreationFragment contactcreationfragment) {
            super();
            this.injector = injector;
            target = contactcreationfragment;
        }

        @Override
        public void doClick(View view) {
            target.expandOrCollapsePhoneList();
        }
    }
}

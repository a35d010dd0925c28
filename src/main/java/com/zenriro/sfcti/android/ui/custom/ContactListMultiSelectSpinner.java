/*
 * Shows a spinner whose only item is a text label naming two filters, one for contacts and one for
 * leads, each set to All, Mines or None. A click opens a title-less dialog placed just below the
 * spinner, with one radio group per filter preselected from the current fields. Picking a button
 * in either group stores the new value and logs an analytics event. It then rebuilds the label,
 * closes the dialog and passes both values to the registered listener. The dropdownOpen flag is
 * set on click and cleared on a choice or a cancel, and dismissDialog reads it before touching the
 * dialog that performClick created.
 */
package com.zenriro.sfcti.android.ui.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.loader.LoaderFactory;

public class ContactListMultiSelectSpinner extends Spinner {
    private final Context context;
    /**
     * Current filters; any value other than All or Mines, null included, is labelled and
     * preselected as the None choice.
     */
    LoaderFactory.Groups contactGroupFilter;
    LoaderFactory.Groups leadGroupFilter;
    private static final String APPEARANCE_CATEGORY = "contlist";
    private ArrayAdapter<String> adapter;
    private ViewGroup container;
    /**
     * Set at the start of performClick and read by isOpen and dismissDialog.
     */
    private boolean dropdownOpen;
    AlertDialog dialog;
    private OnRadioGroupCheckedChangeListener radioGroupListener;

    public interface OnRadioGroupCheckedChangeListener {
        void onGroupsChanged(LoaderFactory.Groups contactGroup, LoaderFactory.Groups leadGroup);
    }

    /**
     * The label is built at once from the given filters, so the spinner shows them before any
     * click; rootView is only the parent used when inflating the dialog layout, which is not
     * attached to it.
     */
    public ContactListMultiSelectSpinner(final Context context, LoaderFactory.Groups contactsGroup, LoaderFactory.Groups leadsGroup, ViewGroup rootView) {
        super(context);
        this.context = context;
        this.contactGroupFilter = contactsGroup;
        this.leadGroupFilter = leadsGroup;
        this.container = rootView;
        updateLabel();
    }

    public boolean isOpen() {
        return dropdownOpen;
    }

    @Override
    public boolean performClick() {
        dropdownOpen = true;
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = inflater.inflate(R.layout.contact_filter_spinner, container, false);
        dialog = builder.create();
        // Zero spacing on all four sides lets the inflated layout fill the dialog without the
        // default padding.
        dialog.setView(layout, 0, 0, 0, 0);
        // Back or a tap outside closes the dialog without a choice.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dropdownOpen = false;
            }
        });

        final RadioGroup contactsGroup = layout.findViewById(R.id.contacts_radiogroup);
        int checkedId;
        if (contactGroupFilter == LoaderFactory.Groups.All) {
            checkedId = R.id.allContactsRadioButton;
        } else if (contactGroupFilter == LoaderFactory.Groups.Mines) {
            checkedId = R.id.myContactsRadioButton;
        } else {
            checkedId = R.id.noContactsRadioButton;
        }

        // The button is checked before the listener is attached, so this preselection logs nothing
        // and does not close the dialog.
        contactsGroup.check(checkedId);
        contactsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.allContactsRadioButton: {
                        logEvent(APPEARANCE_CATEGORY, "filter_ac");
                        contactGroupFilter = LoaderFactory.Groups.All;
                        break;
                    }

                    case R.id.myContactsRadioButton: {
                        logEvent(APPEARANCE_CATEGORY, "filter_mc");
                        contactGroupFilter = LoaderFactory.Groups.Mines;
                        break;
                    }

                    case R.id.noContactsRadioButton: {
                        logEvent(APPEARANCE_CATEGORY, "filter_hc");
                        contactGroupFilter = LoaderFactory.Groups.None;
                        break;
                    }

                    default: {
                        // Only the three contact button ids from this layout are expected; any
                        // other id ends with an exception.
                        throw new IllegalStateException("Not a valid contact RadioButton "+checkedId);
                    }
                }

                onRadioChecked(checkedId, contactsGroup, dialog);
            }
        });

        final RadioGroup leadsGroup = layout.findViewById(R.id.leads_radiogroup);
        if (leadGroupFilter == LoaderFactory.Groups.All) {
            checkedId = R.id.allLeadsRadioButton;
        } else if (leadGroupFilter == LoaderFactory.Groups.Mines) {
            checkedId = R.id.myLeadsRadioButton;
        } else {
            checkedId = R.id.noLeadsRadioButton;
        }

        leadsGroup.check(checkedId);
        leadsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.allLeadsRadioButton: {
                        logEvent(APPEARANCE_CATEGORY, "filter_al");
                        leadGroupFilter = LoaderFactory.Groups.All;
                        break;
                    }

                    case R.id.myLeadsRadioButton: {
                        logEvent(APPEARANCE_CATEGORY, "filter_ml");
                        leadGroupFilter = LoaderFactory.Groups.Mines;
                        break;
                    }

                    case R.id.noLeadsRadioButton: {
                        logEvent(APPEARANCE_CATEGORY, "filter_hl");
                        leadGroupFilter = LoaderFactory.Groups.None;
                        break;
                    }

                    default: {
                        throw new IllegalStateException("Not a valid lead RadioButton " + checkedId);
                    }
                }

                // Both groups share one completion path, so a single choice in either group closes
                // the whole dialog.
                onRadioChecked(checkedId, leadsGroup, dialog);
            }
        });

        // Must run before show, because window features can no longer be requested once the
        // dialog's content has been created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.gravity = Gravity.TOP | Gravity.START;
        // Places the dialog 5dp left of the spinner's x and 5dp above its bottom edge, so it
        // overlaps slightly; for example, with density 2.0 and a spinner at x 100, x becomes 100 -
        // 10 = 90.
        wmlp.x = (int)(((int)getX() - (5.0f*context.getResources().getDisplayMetrics().density)));   //x position
        wmlp.y = (int)(((int)getY() + getHeight() - (5.0f*context.getResources().getDisplayMetrics().density)));

        dialog.getWindow().setAttributes(wmlp);
        dialog.show();

        return true;
    }

    public void dismissDialog() {
        // The dialog field stays null until the first click, and this flag check keeps that case
        // from reaching dismiss.
        if(dropdownOpen) {
            dialog.dismiss();
        }
    }

    /**
     * One choice in either group applies it, refreshes the label, closes the dialog and reports
     * both filters together. This path and a cancel of the dialog clear dropdownOpen.
     */
    final void onRadioChecked(final int checkedId, final RadioGroup radioGroup, final AlertDialog alertDialog) {
        // The id is already checked when this runs from a listener; because the label is refreshed
        // before the listener is called, it already matches both filter values the listener
        // receives.
        radioGroup.check(checkedId);
        updateLabel();
        alertDialog.dismiss();

        if (radioGroupListener != null) {
            radioGroupListener.onGroupsChanged(contactGroupFilter, leadGroupFilter);
        }

        dropdownOpen = false;
    }

    private void updateLabel() {
        final String filterOption;

        if (contactGroupFilter == LoaderFactory.Groups.All) {
            filterOption = context.getString(R.string.contact_filter_spinner_all_contacts_title);
        } else if (contactGroupFilter == LoaderFactory.Groups.Mines) {
            filterOption = context.getString(R.string.contact_filter_spinner_my_contacts_title);
        } else {
            filterOption = context.getString(R.string.contact_filter_spinner_hide_contacts_title);
        }

        final String spinnerLabel;
        // Example: contacts All and leads None give the all-contacts title, a comma and a space,
        // then the hide-leads title.
        final String labelTitle = filterOption + ", ";

        if (leadGroupFilter == LoaderFactory.Groups.All) {
            spinnerLabel = labelTitle + context.getString(R.string.contact_filter_spinner_all_leads_title);
        } else if (leadGroupFilter == LoaderFactory.Groups.Mines) {
            spinnerLabel = labelTitle + context.getString(R.string.contact_filter_spinner_my_leads_title);
        } else {
            spinnerLabel = labelTitle + context.getString(R.string.contact_filter_spinner_hide_leads_title);
        }

        // A new one-item adapter is set each time, so the closed spinner always shows the combined
        // label and never a stale one.
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, new String[]{spinnerLabel});
        super.setAdapter(adapter);
    }

    final void logEvent(final String trackingKey, final String trackingValue) {
        // Every radio choice logs under the same category, with a value that names the group and
        // the option.
        SfCTIApplication.trackEventToAnalytics(trackingKey, trackingValue, context);
    }

    public void setRadioGroupCheckedChangeListener(OnRadioGroupCheckedChangeListener listener) {
        // Only one listener is held; a later call replaces it, and null stops the notifications.
        this.radioGroupListener = listener;
    }
}

/*
 * Shows a list of contacts from a cursor the caller supplies, with one fixed "no contact" header
 * row above them, and reports the choice through a listener. onCreateDialog builds the list and
 * its click handler. A tap on the header reports null, a tap on a contact reports that row's _id
 * string, and either tap then dismisses the dialog. onDismiss closes whatever cursor the adapter
 * holds, so the dialog takes ownership of the cursor it is given, and cancelling finishes the host
 * activity as well.
 */
package com.zenriro.sfcti.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.ui.adapter.ContactListItemAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactSelectionDialog extends DialogFragment {

    static final Logger logger = LoggerFactory.getLogger(ContactSelectionDialog.class.getSimpleName());

    public interface OnContactSelectionItemClickListener {
        public void onContactSelected(final String id);
    }

    /**
     * Passed to the adapter in onCreateDialog and closed in onDismiss, so callers must not use it
     * after the dialog is dismissed.
     */
    private final Cursor cursor;
    private final int mode;

    /**
     * Optional; when it is null, a selection only dismisses the dialog.
     */
    ContactSelectionDialog.OnContactSelectionItemClickListener listener;
    ContactListItemAdapter adapter;

    /**
     * The system re-creates the fragment through this constructor, without a cursor; the list
     * then holds only the header row.
     */
    public ContactSelectionDialog(){
        this(null);
    }

    /**
     * Only stores the cursor; nothing is read from it until onCreateDialog builds the adapter.
     */
    public ContactSelectionDialog(final Cursor cursor){
        this.mode = 1;
        this.cursor = cursor;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.debug("onCreateDialog");

        //Prepare the adapter for ListView
        adapter = new ContactListItemAdapter(getActivity(),cursor,0);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout contactSelectionDialogRootView = (LinearLayout) inflater.inflate(R.layout.change_contact_dialog, null);

        SearchView searchView = contactSelectionDialogRootView.findViewById(R.id.choose_contact_searchview);
        // This variant has no filtering, so the shared layout's search box is hidden.
        searchView.setVisibility(View.GONE);

        ListView listView = contactSelectionDialogRootView.findViewById(R.id.choose_contact_listview);
        // Inflated with the list as parent but not attached, so the row gets list layout params;
        // addHeaderView attaches it.
        final View noContactView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.contact_item, listView, false);

        TextView contactNameTextView = noContactView.findViewById(R.id.contact_name);
        contactNameTextView.setText(Html.fromHtml("<i>" + getString(R.string.task_detail_fragment_text_view_no_contact_name) + "</i>"));

        TextView accountTextView = noContactView.findViewById(R.id.account);
        accountTextView.setText(Html.fromHtml("<i>" + getString(R.string.task_grid_fragment_text_view_no_company_name) + "</i>"));

        // Added before setAdapter, which older ListView versions require. It shifts every contact
        // down by one position.
        listView.addHeaderView(noContactView);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String contactID;
                if(position == 0){
                    logger.debug("onClick selecting no contact");
                    contactID = null;
                } else{
                    logger.debug("onClick selecting particular contact");
                    Cursor cursor = adapter.getCursor();
                    // For example, tapping position 3 reads cursor row 2.
                    cursor.moveToPosition(position - 1); // Header is at index 0
                    // Throws IllegalArgumentException if the cursor has no _id column.
                    contactID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                }

                if(listener != null){
                    listener.onContactSelected(contactID);
                }
                // Dismissing runs onDismiss, which closes the cursor, so the cursor is read before
                // this call.
                dismiss();
            }
        });

        // Build our dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle("Select a contact")
                .setView(contactSelectionDialogRootView)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        logger.debug("onClick cancel");
                        // Routed through onCancel so that the Cancel button and a back-press
                        // cancel take the same path and both finish the activity.
                        ContactSelectionDialog.this.onCancel(d);
                    }
                });

        return builder.create();
    }

    /**
     * The isClosed check keeps a repeated dismiss from closing the cursor twice.
     */
    public void onDismiss(DialogInterface dialog) {
        logger.debug("onDismiss");
        super.onDismiss(dialog);
        Cursor cursor = adapter.getCursor();
        if(cursor != null && !cursor.isClosed() ){
            cursor.close();
        }
    }

    public void onCancel(DialogInterface dialog) {
        logger.debug("onCancel");
        super.onCancel(dialog);
        // Closes the whole host activity, not only the dialog.
        getActivity().finish();
    }


    public void setListener(ContactSelectionDialog.OnContactSelectionItemClickListener listener){
        this.listener = listener;
    }
}

/*
 * Shows phone numbers in a dialog and either calls a tapped number or closes when the adapter
 * reports a sent SMS. newInstance packs the list and two ids into fragment arguments, and
 * onCreateDialog unpacks them and binds the list to a PhoneAdapter. A row tap stores the task and
 * person ids in shared preferences before firing the call intent, so they are saved by the time
 * the call starts.
 */
package com.zenriro.sfcti.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.data.model.v1.PhoneList;
import com.zenriro.sfcti.android.ui.adapter.PhoneAdapter;
import com.zenriro.sfcti.android.ui.adapter.PhoneAdapter$OnSMSButtonClickListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhonesSelectionDialog extends DialogFragment {
    static final Logger logger = LoggerFactory
            .getLogger(PhonesSelectionDialog.class.getSimpleName())
            ;

    /**
     * Filled from the arguments in onCreateDialog; for each row, the element at index 1 is the
     * number that is dialled.
     */
    PhoneList phones;
    String taskId;
    String personId;


    /**
     * Values go into setArguments, not straight into fields, so they survive the system recreating
     * the fragment; these keys must match the ones read in onCreateDialog.
     */
    public static PhonesSelectionDialog newInstance(PhoneList phones, String tId, String pId) {
        PhonesSelectionDialog dialog = new PhonesSelectionDialog();
        Bundle args = new Bundle();
        args.putParcelable("phones", phones);
        args.putString("task_id", tId);
        args.putString("person_id", pId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.debug("onCreateDialog");
        super.onCreateDialog(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the three fields stay null.
        if (args != null) {
            phones = args.getParcelable("phones");
            taskId = args.getString("task_id");
            personId = args.getString("person_id");
        }

        Dialog dialog = new Dialog(getActivity());
        dialog.setTitle(getString(R.string.phones_selection_dialog_header));

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.phones_list_layout, null);
        dialog.setContentView(layout);

        ListView phonesListView = layout
                .findViewById(R.id.phones_list);

        PhoneAdapter phoneAdapter = new PhoneAdapter(getActivity(), phones);
        phonesListView.setAdapter(phoneAdapter);
        phoneAdapter.notifyDataSetChanged();

        phonesListView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            android.view.View view, int position, long id) {
                        // The list has no header view, so the click position indexes phones
                        // directly.
                        logger.debug("onItemClick tel: {}", phones.get(position).get(1));

                        // Remember which task and person the outgoing call belongs to
                        SharedPreferences prefs = getActivity().getSharedPreferences(
                                "CALL_MANAGER_PREFERENCES",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        // A null id passed to putString removes that key rather than storing a
                        // value; apply updates the in-memory preferences at once and writes to
                        // disk in the background.
                        edit.putString("CALL_TASK_ID_KEY", taskId);
                        edit.putString("CALL_PERSON_ID_KEY", personId);
                        edit.apply();

                        // Uri.encode percent-escapes unsafe characters, so "+1 555" becomes
                        // "%2B1%20555". ACTION_CALL dials without user confirmation and needs the
                        // CALL_PHONE permission, otherwise startActivity throws a
                        // SecurityException.
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(phones.get(position).get(1))));
                        startActivity(callIntent);

                        dismiss();
                    }

                });

        // Only closes the dialog; no ids are stored on this path.
        phoneAdapter.setSmsButtonClickListener(new PhoneAdapter$OnSMSButtonClickListener() {
            @Override
            public void onSmsSent() {
                dismiss();
            }
        });

        return dialog;
    }
}

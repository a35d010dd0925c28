/*
 * Lists phone numbers and, depending on a mode fixed at creation, either calls or opens a text
 * message to the tapped number. newInstance stores the list, both ids and the mode as fragment
 * arguments, and onCreateDialog reads them back. It then sets the title from the mode and binds
 * the list to an SMSorCallPhoneAdapter. Call mode saves the task and person ids to shared
 * preferences before the call intent starts. SMS mode pre-fills the message with a saved template.
 * Every way of closing the dialog notifies the optional dismiss listener.
 */
package com.zenriro.sfcti.android.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.zenriro.sfcti.android.ui.adapter.SMSorCallPhoneAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMSCallDialogFragment extends DialogFragment {
    static final Logger logger = LoggerFactory
            .getLogger(SMSCallDialogFragment.class.getSimpleName())
            ;

    PhoneList phones;
    /**
     * Set from the arguments; both the title and the row-click behaviour branch on it.
     */
    SMSorCallMode mode;

    String taskId;
    String personId;

    /**
     * A plain field outside the arguments, so a fragment recreated by the system starts without a
     * listener and the caller must set it again.
     */
    private OnDialogDismissListener dismissListener;

    public void setDismissListener(OnDialogDismissListener listener) {
        dismissListener = listener;
    }

    public static SMSCallDialogFragment newInstance(PhoneList phones, String tId, String pId, SMSorCallMode mode) {
        SMSCallDialogFragment dialog = new SMSCallDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("phones", phones);
        // The mode travels as its ordinal: Sms is 0 and Call is 1.
        args.putInt("mode", mode.ordinal());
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
        if (args != null) {
            phones = args.getParcelable("phones");
            // Only 0 maps to Sms; any other value, including the 1 stored for Call, yields Call,
            // so reordering the enum constants changes the mapping.
            mode = args.getInt("mode") == 0
                    ? SMSorCallMode.Sms : SMSorCallMode.Call;

            taskId = args.getString("task_id");
            personId = args.getString("person_id");
        }

        Dialog dialog = new Dialog(getActivity());
        dialog.setTitle(
                mode == SMSorCallMode.Sms ? "Send SMS" : "Start call");

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.phones_list_layout, null);
        dialog.setContentView(layout);

        ListView phonesListView = layout
                .findViewById(R.id.phones_list);

        SMSorCallPhoneAdapter phoneAdapter = new SMSorCallPhoneAdapter(getActivity(), phones);
        phonesListView.setAdapter(phoneAdapter);
        phoneAdapter.notifyDataSetChanged();

        phonesListView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent,
                            android.view.View view,
                            int position,
                            long id
                    ) {
                        // Each branch acts on the number at the clicked position, then dismisses,
                        // which runs onDismiss and so the listener.
                        switch (mode){
                            case Call: {
                                logger.debug("onItemClick tel: {}", phones.get(position).get(1));

                                // Remember which task and person the outgoing call belongs to
                                SharedPreferences prefs = getActivity().getSharedPreferences(
                                        "CALL_MANAGER_PREFERENCES",
                                        Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = prefs.edit();
                                // A null id removes its key instead of storing a value; apply
                                // writes to disk in the background.
                                edit.putString("CALL_TASK_ID_KEY", taskId);
                                edit.putString("CALL_PERSON_ID_KEY", personId);
                                edit.apply();

                                Intent callIntent = new Intent(
                                        Intent.ACTION_CALL,
                                        Uri.parse("tel:" + Uri.encode(phones.get(position).get(1)))
                                );
                                startActivity(callIntent);

                                dismiss();
                            }
                            break;
                            case Sms: {
                                logger.debug("onItemClick sms: {}", phones.get(position).get(1));

                                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                                sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                sendIntent.setType("vnd.android-dir/mms-sms");
                                sendIntent.setData(Uri.parse("sms:" + phones.get(position).get(1)));

                                SharedPreferences prefs = getActivity().getSharedPreferences(
                                        "SETTINGS_PREFERENCES",
                                        Context.MODE_PRIVATE);

                                // With no template saved, the body is the empty string and the
                                // message opens blank.
                                String tmpl = prefs.getString("SMS_TEMPLATE", "");
                                // "sms_body" is the extra that messaging apps read to pre-fill the
                                // text.
                                sendIntent.putExtra("sms_body", tmpl);

                                startActivity(sendIntent);

                                dismiss();
                            }
                            break;
                        }
                    }
                });

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        logger.debug("onDismiss");
        super.onDismiss(dialog);
        // A cancel, for example with the back button, reaches both onCancel and onDismiss, so the
        // listener can run twice for one close and should tolerate repeat calls.
        if (null!=dismissListener)
            dismissListener.onDialogDismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        logger.debug("onCancel");
        super.onCancel(dialog);
        if (null!=dismissListener)
            dismissListener.onDialogDismiss();
    }

    public interface OnDialogDismissListener {
        void onDialogDismiss();
    }

    /**
     * Constant order matters: newInstance stores the ordinal and onCreateDialog treats 0 as Sms.
     */
    public enum SMSorCallMode {
        Sms,
        Call,
    }
}

/*
 * Confirmation dialog for signing out. The Yes button calls SfCTIApplication.logout with the host
 * activity, while Cancel, a back press or an outside tap just closes the dialog.
 */
package com.zenriro.sfcti.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.utils.UiUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogoutDialogFragment extends DialogFragment {

    private static final Logger logger = LoggerFactory.getLogger(LogoutDialogFragment.class.getSimpleName());

    public LogoutDialogFragment(){}

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.debug("onCreateDialog");
        // Captured as final so the button listener uses the activity that was present when the
        // dialog was built.
        final FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = UiUtils.createDialogBuilder(activity);
        builder
                .setTitle(R.string.dialog_sign_out_alert_title)
                .setMessage(R.string.dialog_sign_out_alert_msg)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        // The activity is passed as both of the first two arguments, with the two
                        // flags given as true and false.
                        SfCTIApplication.logout(activity,activity,true,false);
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .setCancelable(true);
        return builder.create();
    }
}

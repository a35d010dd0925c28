/*
 * Note dialog that offers to open the system settings, with a checkbox to stop it showing again.
 * Both buttons go through saveAndDismiss, which records the checkbox choice in the
 * SETTINGS_PREFERENCES shared preferences before closing. The settings button also launches the
 * system settings screen. The dialog cannot be cancelled by a back press or an outside tap, so one
 * of its two buttons has to close it.
 */
package com.zenriro.sfcti.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LollipopNotificationNoteDialogFragment extends DialogFragment {
    private static final Logger logger = LoggerFactory.getLogger(LollipopNotificationNoteDialogFragment.class.getSimpleName());

    /**
     * Null until ButterKnife.inject runs in onCreateDialog.
     */
    @InjectView(R.id.cbDontShow) protected CheckBox dontShowCheckBox;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.debug("onCreate savedInstanceState: {}", Utils.bundleToString(savedInstanceState));

        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_lollipop_notification_note, null, false);
        // Must run before any button can be pressed, because saveAndDismiss reads the checkbox.
        ButterKnife.inject(this, dialogView);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(R.string.lollipop_notification_note_dialog_title)
                .setCancelable(false)
                .setView(dialogView)
                .setPositiveButton(R.string.lollipop_notification_note_dialog_open_settings_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveAndDismiss();
                        // Settings.ACTION_SETTINGS opens the general system settings screen.
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.lollipop_notification_note_dialog_dismiss_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveAndDismiss();
                    }
                })
        ;

        return builder.create();
    }

    final void saveAndDismiss() {
        // Writes only when the box is checked; an unchecked box leaves any stored value as it was.
        if(dontShowCheckBox.isChecked()) {
            final SharedPreferences.Editor editor = getActivity().getSharedPreferences("SETTINGS_PREFERENCES", Context.MODE_PRIVATE).edit();
            editor.putBoolean("DONT_SHOW_LOLLIPOP_NOTIFICATION_DIALOG", false);
            // apply saves asynchronously, so the dismiss does not wait for the disk write.
            editor.apply();
        }
        dismiss();
    }
}

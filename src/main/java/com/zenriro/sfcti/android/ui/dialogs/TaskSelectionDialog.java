/*
 * Lets the user pick a task from the rows of a database cursor, or pick the header row for none,
 * and reports the choice through a listener. The cursor arrives through the constructor and is
 * wrapped in a ContactDetailTaskListItemAdapter below a header view. onDismiss closes it. Choosing
 * a row calls the listener and dismisses the dialog. Cancelling, whether with the Cancel button or
 * by backing out, finishes the hosting activity instead.
 */
package com.zenriro.sfcti.android.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.ui.adapter.ContactDetailTaskListItemAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskSelectionDialog extends DialogFragment {
    static final Logger logger = LoggerFactory
            .getLogger(TaskSelectionDialog.class.getSimpleName())
            ;

    private final int selectionMode;
    /**
     * The dialog takes over this cursor: onDismiss closes whatever cursor the adapter holds.
     */
    private final Cursor cursor;

    OnTaskSelectionItemClickListener itemClickListener;
    ContactDetailTaskListItemAdapter adapter;

    /**
     * The system re-creates the fragment through this constructor, without a cursor; the list
     * then holds only the header row.
     */
    public TaskSelectionDialog() {
        this(null);
    }

    public TaskSelectionDialog(Cursor c) {
        selectionMode = 1;
        cursor = c;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logger.debug("onCreateDialog");
        // onDismiss reads the cursor back from this adapter, so it relies on onCreateDialog having
        // run first.
        adapter = new ContactDetailTaskListItemAdapter(getActivity(), this.cursor);

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.select_task_dialog, null);

        final ListView tasksList = layout.findViewById(R.id.select_task_listview);

        View viewHeader = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.log_call_notification_task_list_selection_header, tasksList, false);
        // Added before setAdapter, as older platform versions require; the header shifts every
        // cursor row down one list position.
        tasksList.addHeaderView(viewHeader);

        tasksList.setAdapter(adapter);

        tasksList
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        String taskId;
                        // Position 0 is the header row, meaning no existing task is chosen
                        if (position == 0) {
                            logger.debug("onClick selecting new task");
                            taskId = null;
                        } else {
                            logger.debug("onClick selecting particular task");
                            Cursor c = adapter.getCursor();
                            // The header offsets positions by one, so list position 3 reads cursor
                            // row 2.
                            c.moveToPosition(position - 1);
                            // Throws IllegalArgumentException if the cursor has no "_id" column.
                            taskId = c.getString(c.getColumnIndexOrThrow("_id"));

                        }

                        // Without a listener the choice is dropped, but the dialog still closes.
                        if (null != itemClickListener)
                            itemClickListener.onTaskSelected(taskId);
                        dismiss();
                    }
                });

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle("Select a task")
                .setView(layout);

        dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                logger.debug("onClick cancel");
                // Calls onCancel directly, which finishes the activity; AlertDialog then dismisses
                // itself after the button click, so onDismiss still closes the cursor.
                onCancel(dialog);
            }
        });

        return dialogBuilder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        logger.debug("onDismiss");
        super.onDismiss(dialog);
        Cursor c = adapter.getCursor();
        // The cursor is null when the default constructor was used; the isClosed check avoids
        // closing it twice.
        if (null != c && !c.isClosed()) {
            c.close();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        logger.debug("onCancel");
        super.onCancel(dialog);
        // Cancelling ends the whole hosting activity, not just the dialog.
        getActivity().finish();
    }

    public void setItemClickListener(OnTaskSelectionItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnTaskSelectionItemClickListener {
        void onTaskSelected(String taskId);
    }
}

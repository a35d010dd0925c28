/*
 * Shows a contact's tasks from a database cursor. newView inflates a row and attaches its view
 * holder, and bindView fills that holder from the current cursor row. The cursor must provide
 * "subject", "description" and "activity_date" columns, or getColumnIndexOrThrow throws during
 * binding.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenriro.sfcti.android.DateTimes;
import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.utils.TextUtils;

public class ContactDetailTaskListItemAdapter extends CursorAdapter {

    public ContactDetailTaskListItemAdapter(Context context, Cursor c) {
        // Flags 0 turn off CursorAdapter's automatic requery and its content observer, so changes
        // reach the list only when a new cursor is supplied.
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_detail_task_list_item, parent, false);
        ContactDetailTaskListItemAdapter$ViewHolder holder = new ContactDetailTaskListItemAdapter$ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag always holds the holder set in newView, because CursorAdapter only binds views
        // that this adapter created.
        ContactDetailTaskListItemAdapter$ViewHolder holder = (ContactDetailTaskListItemAdapter$ViewHolder) view.getTag();

        // Name
        CharSequence name = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
        // The "subject" column fills the name view. When the project's TextUtils.isEmpty reports
        // it empty, an italic placeholder string from resources is shown instead.
        name = TextUtils.isEmpty(name)
            ? Html.fromHtml("<i>" + context.getString(R.string.contact_detail_task_list_item_adapter_no_subject) + "</i>")
            : name;
        holder.name.setText(name);

        // Subject
        String subject = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        // The "description" column fills the subject view. Null becomes an empty string so a
        // recycled row drops its previous text.
        subject = (subject == null) ? "" : subject;
        holder.subject.setText(subject);

        // Due date
        long datetime = cursor.getLong(cursor.getColumnIndexOrThrow("activity_date"));
        String dueDate = DateTimes.formatTimestamp(datetime, "");
        holder.dueDate.setText(dueDate);
    }

}

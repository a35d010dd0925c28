/*
 * Shows people from a cursor as contact or lead rows. Each row has a name in HTML, a company or
 * account line, and a colored type badge. newView inflates contact_item and attaches its holder,
 * and bindView reads the columns "first_name", "last_name", "company", "AccountName", "is_own" and
 * "type". buildDisplayName escapes and bolds the name. setBadgeBackground picks the drawable from
 * the own flag, and setBadgeBackgroundResource applies it with the API suited to the running
 * platform.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.data.model.v1.Person;

public class ContactListItemAdapter extends CursorAdapter {

    public ContactListItemAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    @Override
    public long getItemId(int position) {
        // Overrides CursorAdapter's row-id lookup so every row reports 0.
        return 0;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ContactListItemAdapter$ViewHolder holder = (ContactListItemAdapter$ViewHolder) view.getTag();

        // Name
        String firstName = cursor.getString(cursor.getColumnIndexOrThrow("first_name"));
        // Null names become empty strings because buildDisplayName compares them with equals and
        // would throw on null.
        firstName = (firstName == null) ? "" : firstName;

        String lastName = cursor.getString(cursor.getColumnIndexOrThrow("last_name"));
        lastName = (lastName == null) ? "" : lastName;

        holder.name.setText(Html.fromHtml(buildDisplayName(firstName, lastName)));

        // Account
        String account = cursor.getString(cursor.getColumnIndexOrThrow("company"));

        // A null "company" falls back to the "AccountName" column. That value may itself be null,
        // which leaves the view empty.
        if(account == null) {
            String accountName = cursor.getString(cursor.getColumnIndexOrThrow("AccountName"));
            holder.account.setText(accountName);
        } else {
            holder.account.setText(account);
        }

        // Type
        boolean isOwn =
            (cursor.getInt(cursor.getColumnIndexOrThrow("is_own")) != 0);

        int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        // Type 0 means contact and any other value means lead. For example, type 1 with is_own 1
        // gives "MY " followed by the LEAD constant's string.
        String typeStr = (type == 0)
            ? Person.PersonType.CONTACT.toString()
            : Person.PersonType.LEAD.toString();

        typeStr = ((isOwn) ? "MY " : "") + typeStr;
        holder.badge.setText(typeStr);

        // The drawable pair follows the same type test as the label, so the text and the
        // background always agree.
        if(type == 0) {
            setBadgeBackground(holder.badge, isOwn, R.drawable.my_contact_rounded,
                    R.drawable.contact_rounded);
        } else {
            setBadgeBackground(holder.badge, isOwn, R.drawable.my_lead_rounded,
                    R.drawable.lead_rounded);
        }
        // White text is set on every bind, whatever badge background was chosen.
        holder.badge.setTextColor(Color.WHITE);
    }

    /**
     * This function builds the person name as first and last as HTML.
     *
     * @param firstName     First name of the person.
     * @param lastName      Last name of the person.
     * @return              HTML code for the display name.
     */
    private String buildDisplayName(String firstName, String lastName) {
        // For example, "Ann" and "Lee" give "Ann <b>Lee</b>", a last name alone is bold, and two
        // empty names give "". htmlEncode escapes each part, so characters in a name show as text
        // instead of markup.
        String displayName = "";

        if (firstName.equals("")) {

            if (lastName.equals("")) {
                displayName = "";
            } else {
                displayName = "<b>" + TextUtils.htmlEncode(lastName) + "</b>";
            }

        } else if (lastName.equals("")) {
            displayName = TextUtils.htmlEncode(firstName);
        } else {
            displayName = TextUtils.htmlEncode(firstName) + " "
                    + "<b>" + TextUtils.htmlEncode(lastName) + "</b>";
        }

        // Return name
        return displayName;
    }

    /**
     * Chooses ownResId for owned records and resId otherwise.
     */
    private void setBadgeBackground(TextView badge, boolean isOwn,
                int ownResId, int resId) {
        if (isOwn) {
            setBadgeBackgroundResource(badge, ownResId);
        } else {
            setBadgeBackgroundResource(badge, resId);
        }
    }

    @SuppressWarnings("deprecation")
    private void setBadgeBackgroundResource(TextView badge, int resId) {
        // setBackground exists only from Jelly Bean onward, so older platforms use the deprecated
        // setBackgroundDrawable. mContext is the context kept by CursorAdapter.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            badge.setBackgroundDrawable(mContext.getResources().getDrawable(resId));
        } else {
            badge.setBackground(mContext.getResources().getDrawable(resId));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Each new row gets its holder at inflation time, and bindView reads it back from the tag.
        View view = LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false);
        ContactListItemAdapter$ViewHolder holder = new ContactListItemAdapter$ViewHolder(view);
        view.setTag(holder);
        return view;
    }

}

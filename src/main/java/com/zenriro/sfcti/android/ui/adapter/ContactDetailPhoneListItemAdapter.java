/*
 * Lists a contact's phone numbers from a PhoneList, one row per entry. Each entry is read as a
 * list whose first element is the label and second is the number. Rows are recycled through a view
 * holder kept in the view's tag.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.data.model.v1.PhoneList;

import java.util.List;

public class ContactDetailPhoneListItemAdapter extends BaseAdapter {

    private final PhoneList phones;

    public ContactDetailPhoneListItemAdapter(PhoneList phones) {
        this.phones = phones;
    }

    @Override
    public int getCount() {
        return phones.size();
    }

    @Override
    public Object getItem(int position) {
        return phones.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so positions are the only way to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactDetailPhoneListItemAdapter$ViewHolder holder;

        // A new row is inflated with the parent's context. A recycled row is assumed to carry the
        // holder set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_detail_phone_list_item, parent, false);
            holder = new ContactDetailPhoneListItemAdapter$ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactDetailPhoneListItemAdapter$ViewHolder) convertView.getTag();
        }

        // Item is a list -> [label, number]
        List phone = (List) getItem(position);
        // Elements 0 and 1 must be CharSequence values. An entry with fewer than two elements
        // throws on these reads.
        holder.phoneLabel.setText((CharSequence) phone.get(0));
        holder.phone.setText((CharSequence) phone.get(1));

        return convertView;
    }
}

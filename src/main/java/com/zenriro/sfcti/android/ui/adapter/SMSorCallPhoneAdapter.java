/*
 * Shows a contact's phone numbers as plain rows of type and number, with no action attached to the
 * row. It reads PhoneList entries as pairs, with element 0 as the type and element 1 as the
 * number. It reuses row views through a holder stored in the view tag.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.data.model.v1.PhoneList;

public class SMSorCallPhoneAdapter extends BaseAdapter {

    private PhoneList phoneList;
    private Activity activity;

    public SMSorCallPhoneAdapter(Activity activity, PhoneList phoneList) {
        this.activity = activity;
        this.phoneList = phoneList;
    }

    @Override
    public int getCount() {
        return phoneList.size();
    }

    @Override
    public Object getItem(int position) {
        return phoneList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SMSorCallPhoneAdapter$ViewHolder viewHolder;
        // Only a fresh row is inflated and bound; a recycled one already carries its holder, so
        // the lookups by id run once per row view.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sms_or_call_phone_list_item, parent, false);
            viewHolder = new SMSorCallPhoneAdapter$ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SMSorCallPhoneAdapter$ViewHolder) convertView.getTag();
        }

        String phoneType = phoneList.get(position).get(0);
        String phoneNumber = phoneList.get(position).get(1);

        viewHolder.numberView.setText(phoneNumber);
        viewHolder.typeView.setText(phoneType);

        return convertView;
    }

}

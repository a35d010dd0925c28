package com.zenriro.sfcti.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.data.model.v1.PhoneList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists phones with a type label and a number, each row carrying a send-SMS button.
 */
public class PhoneAdapter extends BaseAdapter {

    final static Logger logger = LoggerFactory.getLogger(PhoneAdapter.class.getSimpleName());

    private PhoneList phoneList;
    Activity activity;
    /**
     * Optional. When null, clicks still open the SMS app but nobody is notified.
     */
    PhoneAdapter$OnSMSButtonClickListener smsButtonClickListener;

    public PhoneAdapter(Activity activity, PhoneList phoneList) {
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhoneAdapter$ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.phone_list_item, parent, false);
            viewHolder = new PhoneAdapter$ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PhoneAdapter$ViewHolder) convertView.getTag();
        }

        // Each entry needs at least two elements: index 0 is the type label and index 1 the
        // number.
        String phoneType = phoneList.get(position).get(0);
        final String phoneNumber = phoneList.get(position).get(1);

        viewHolder.numberView.setText(phoneNumber);
        viewHolder.typeView.setText(phoneType);

        // A fresh listener is attached on every bind, so a recycled row texts the number at its
        // current position rather than the one it was first built for.
        viewHolder.sendSmsView.setOnClickListener(new PhoneAdapter$1(this, phoneNumber));

        return convertView;
    }

    /**
     * Can be set or replaced at any time. The click handler reads the field at click time, not at
     * bind time.
     */
    public void setSmsButtonClickListener(PhoneAdapter$OnSMSButtonClickListener clickListener) {
        this.smsButtonClickListener = clickListener;
    }

}

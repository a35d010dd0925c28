/*
 * Lists a contact's phone numbers, with each row showing the type and number plus an icon that
 * opens the SMS composer. Each PhoneList entry is read as a pair, with element 0 as the type and
 * element 1 as the number. Clicking the icon builds a sendto intent for that number, prefilled
 * with the SMS_TEMPLATE string from the SETTINGS_PREFERENCES store. It starts that intent from the
 * activity and then notifies the optional listener set through setSmsButtonClickListener.
 */
package com.zenriro.sfcti.android.ui.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.data.model.v1.PhoneList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PhoneAdapter extends BaseAdapter {

    final static Logger logger = LoggerFactory.getLogger(PhoneAdapter.class.getSimpleName());

    private PhoneList phoneList;
    /**
     * Supplies the inflater for rows and, through the adapter reference, the preferences and
     * startActivity used by SendSmsClickListener.
     */
    Activity activity;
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

    /**
     * Every row reports the same id 0, so ids cannot tell rows apart.
     */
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

        String phoneType = phoneList.get(position).get(0);
        final String phoneNumber = phoneList.get(position).get(1);

        viewHolder.numberView.setText(phoneNumber);
        viewHolder.typeView.setText(phoneType);

        // A new listener is set on every bind and replaces the one a recycled view held, so the
        // icon sends to the number this row now shows.
        viewHolder.sendSmsView.setOnClickListener(new SendSmsClickListener(this, phoneNumber));

        return convertView;
    }

    /**
     * Optional; while it is null, a launched SMS intent triggers no callback. A later call
     * replaces the earlier listener.
     */
    public void setSmsButtonClickListener(PhoneAdapter$OnSMSButtonClickListener clickListener) {
        this.smsButtonClickListener = clickListener;
    }

    /**
     * Opens the SMS app for the given number, prefilled with the saved SMS template.
     */
    private static class SendSmsClickListener implements View.OnClickListener {
        final PhoneAdapter adapter;
        final String phoneNumber;

        SendSmsClickListener(PhoneAdapter adapter, String phoneNumber) {
            this.adapter = adapter;
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void onClick(View view) {
            PhoneAdapter.logger.debug("onClick sms: {}", phoneNumber);
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("vnd.android-dir/mms-sms");
            intent.setData(Uri.parse("sms:" + phoneNumber));

            SharedPreferences prefs = adapter.activity.getSharedPreferences(
                    "SETTINGS_PREFERENCES", Context.MODE_PRIVATE);
            // With no template saved, the message body is empty.
            String template = prefs.getString("SMS_TEMPLATE", "");
            intent.putExtra("sms_body", template);

            // If no app handles the intent, nothing opens and onSmsSent is not called.
            try {
                adapter.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return;
            }
            // Runs right after the composer was launched, not when a message is actually sent.
            if (adapter.smsButtonClickListener != null) {
                adapter.smsButtonClickListener.onSmsSent();
            }
        }
    }
}

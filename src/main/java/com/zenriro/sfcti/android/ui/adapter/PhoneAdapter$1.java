package com.zenriro.sfcti.android.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * Opens the SMS app for the given number, prefilled with the saved SMS template.
 */
class PhoneAdapter$1 implements View.OnClickListener {
    final PhoneAdapter adapter;
    final String phoneNumber;

    PhoneAdapter$1(PhoneAdapter adapter, String phoneNumber) {
        this.adapter = adapter;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View view) {
        PhoneAdapter.logger.debug("onClick sms: {}", phoneNumber);
        // ACTION_SENDTO with an sms: URI addresses messaging apps for this number.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("vnd.android-dir/mms-sms");
        intent.setData(Uri.parse("sms:" + phoneNumber));

        // The template comes from the app-private settings preferences. A missing key gives an
        // empty message body.
        SharedPreferences prefs = adapter.activity.getSharedPreferences(
                "SETTINGS_PREFERENCES", Context.MODE_PRIVATE);
        String template = prefs.getString("SMS_TEMPLATE", "");
        intent.putExtra("sms_body", template);

        // If no app handles the intent, nothing opens and onSmsSent is not called.
        try {
            adapter.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return;
        }
        // Fires as soon as the SMS screen is launched, not when a message is actually sent.
        if (adapter.smsButtonClickListener != null) {
            adapter.smsButtonClickListener.onSmsSent();
        }
    }
}

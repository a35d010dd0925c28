/*
 * Fetches a push token and registers the device through RestService, recording in the default
 * shared preferences whether that succeeded. IntentService runs onHandleIntent on a worker thread,
 * which the blocking InstanceID.getToken call needs.
 */
package com.zenriro.sfcti.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.iid.InstanceID;
import com.zenriro.sfcti.android.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdRegistrationIntentService extends IntentService {

    private static final Logger logger = LoggerFactory.getLogger(PdRegistrationIntentService.class.getSimpleName());

    private static final String serviceName = PdRegistrationIntentService.class.getSimpleName();

    public PdRegistrationIntentService() {
        // The name passed to IntentService labels its worker thread.
        super(serviceName);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        logger.debug("onHandleIntent {}", Utils.intentToString(intent));

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken throws on failure, which skips registration and stores false.
            instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM");

            logger.debug("onHandleIntent GCM registration token received");
            sendRegistrationToServer();
            // The flag is written as true only after registerDevice returns; any exception from
            // getToken or registerDevice lands in the catch and stores false.
            pref.edit().putBoolean("sent.token.to.server.key", true).apply();
        } catch (Exception e) {
            logger.debug("onHandleIntent failed to complete token refresh {}", e);
            pref.edit().putBoolean("sent.token.to.server.key", false).apply();
        }
    }

    private void sendRegistrationToServer() {
        logger.debug("sendRegistrationToServer");
        RestService.getInstance(this).registerDevice(false, false);
    }

}

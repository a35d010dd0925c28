/*
 * Reacts to a refreshed push registration token by starting PdRegistrationIntentService, which
 * fetches a token and registers the device with the server again.
 */
package com.zenriro.sfcti.android.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdInstanceIDListenerService extends InstanceIDListenerService {

    private static final Logger logger = LoggerFactory.getLogger(PdInstanceIDListenerService.class.getSimpleName());

    @Override
    public void onTokenRefresh() {
        logger.debug("onTokenRefresh");

        Intent intent = new Intent(this, PdRegistrationIntentService.class);
        startService(intent);
    }
}

// Stand-in for Google Cloud Messaging's GcmListenerService (GCM is a server that commands phones,
// not served here): the device starts this service with a push message as the intent's extras
// ("from" names the sender) and it hands the message to onMessageReceived.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onSendError(String msgId, String error) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent != null && intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        String from = data.getString("from");
        data.remove("from");
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

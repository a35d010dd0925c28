/*
 * Keeps a call-log observer registered for as long as the service lives. It registers the observer
 * on create, unregisters it on destroy, and does no work in onStartCommand. START_STICKY asks the
 * system to recreate the service after it is killed, which registers the observer again.
 */
package com.zenriro.sfcti.android.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.IBinder;
import android.provider.CallLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SalesforceSyncService extends Service {

    static final Logger logger = LoggerFactory.getLogger(SalesforceSyncService.class.getSimpleName());

    private SalesforceSyncService$CallLogObserver callLogObserver;
    private ContentResolver contentResolver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so it runs only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.debug("onCreate - register call log observer");

        contentResolver = getApplicationContext().getContentResolver();
        callLogObserver = new SalesforceSyncService$CallLogObserver(this);
        // notifyForDescendants is true, so changes to individual call entries under the URI also
        // fire the observer.
        contentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug("onStartCommand");

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.debug("onDestroy - unregister call log observer");

        // Uses the same resolver and observer instance saved in onCreate, because unregistering
        // needs the object that was registered.
        contentResolver.unregisterContentObserver(callLogObserver);
    }
}

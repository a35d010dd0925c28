/*
 * Relays sync state from UberSyncService to a single Listener using two sources: local broadcasts
 * of ACTION_SYNC_STATE_CHANGED, and a service binding that reports the current state when it
 * connects. start registers the receiver and binds, and stop undoes both. The started flag stops a
 * second start from registering twice. The listener can be set before or after start, and events
 * that arrive while it is null are dropped.
 */
package com.zenriro.sfcti.android.ubersync;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncWatcher {
    final static Logger log = LoggerFactory.getLogger(SyncWatcher.class.getSimpleName());

    private final Context appContext;
    private boolean started = false;
    UberSyncService service;
    Listener listener;

    public interface Listener {
        void onSyncStarted();
        void onSyncProgress();
        void onSyncFinished();
    }

    /**
     * Only the application context is kept, so the receiver registration and the binding belong to
     * the application rather than to the component that was passed in.
     */
    public SyncWatcher(Context context) {
        appContext = context.getApplicationContext();
    }

    public void start() {

        if ( started ) {
            log.debug("Already started");
            return;
        }

        IntentFilter filter = new IntentFilter();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(appContext);

        filter.addAction(UberSyncService.ACTION_SYNC_STATE_CHANGED);
        manager.registerReceiver(stateReceiver, filter);

        // Flag 0 leaves out BIND_AUTO_CREATE, so binding never creates the service and
        // onServiceConnected fires only while it is running, for example after startSync.
        appContext.bindService(new Intent(appContext, UberSyncService.class), serviceConnection, 0);

        // Finished is reported up front as the default state, and the connection callback corrects
        // it to Started if a sync is running.
        if ( listener != null ) {
            listener.onSyncFinished();
        }

        started = true;

    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds because the service's onBind returns its ServiceBinder.
            service = ((UberSyncService.ServiceBinder)binder).getService();

            log.debug("service connected running {}", service.isSyncing());
            if ( service.isSyncing() ) {
                if ( listener != null ) listener.onSyncStarted();
            }
            else {
                if ( listener != null ) listener.onSyncFinished();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            log.debug("service disconnected running {}", service.isSyncing());
            // A lost connection is reported to the listener as a finished sync.
            if ( listener != null ) listener.onSyncFinished();
            service = null;
        }
    };

    public void stop() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(stateReceiver);
        appContext.unbindService(serviceConnection);
        started = false;
    }

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if ( listener != null ) {
                log.debug("sync state {}", intent.getIntExtra(UberSyncService.EXTRA_SYNC_STATE, 0));
                // A missing extra reads as 0, which is Started. The service sends only the Started
                // and Finished ordinals, so Progress is reached only if another sender uses
                // ordinal 1.
                UberSyncService.SyncState state = UberSyncService.SyncState.values()[intent.getIntExtra(UberSyncService.EXTRA_SYNC_STATE, 0)];
                switch ( state ) {
                    case Started:
                        listener.onSyncStarted();
                        break;
                    case Progress:
                        listener.onSyncProgress();
                        break;
                    case Finished:
                        listener.onSyncFinished();
                        break;
                }
            }
        }
    };

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}

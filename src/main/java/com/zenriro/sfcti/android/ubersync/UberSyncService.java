/*
 * Runs a sync as an Android service. startSync starts it, onStartCommand marks it as syncing and
 * starts the UberSyncer built in onCreate, and the syncer's completion callback clears the flag
 * and stops the service. Each state change goes out as a local broadcast carrying a SyncState
 * ordinal, which SyncWatcher reads. Bound clients can also poll isSyncing through the
 * ServiceBinder.
 */
package com.zenriro.sfcti.android.ubersync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UberSyncService extends Service {
    final static Logger log = LoggerFactory.getLogger(UberSyncService.class.getSimpleName());

    public final static String ACTION_SYNC_STATE_CHANGED = "com.zenriro.ubersync.ACTION_SYNC_STATE_CHANGED";
    public final static String EXTRA_SYNC_STATE = "sync_state";

    public enum SyncState {
        Started, Progress, Finished
    }

    public static class ServiceBinder extends Binder {
        final UberSyncService service;

        public ServiceBinder(UberSyncService service) {
            super();
            this.service = service;
        }

        public UberSyncService getService() {
            return service;
        }

    }

    private UberSyncer syncer;
    private ServiceBinder binder = new ServiceBinder(this);

    /**
     * The field is volatile so that a write made on one thread is seen by readers on other
     * threads.
     */
    public volatile boolean syncing = false;

    public boolean isSyncing() { return syncing; }

    public UberSyncService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.debug("onStartCommand: {}", intent == null ? null : intent.getAction());
        syncing = true;
        syncer.start();
        Intent i = new Intent(ACTION_SYNC_STATE_CHANGED);
        // The state travels as an ordinal and receivers index SyncState.values(), so reordering
        // the enum constants changes what the values already sent mean.
        i.putExtra(EXTRA_SYNC_STATE, SyncState.Started.ordinal());
        LocalBroadcastManager.getInstance(UberSyncService.this).sendBroadcast(i);

        // START_REDELIVER_INTENT is 3 and START_STICKY is 1, so the OR returns 3, the redeliver
        // mode.
        return  Service.START_REDELIVER_INTENT|Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        log.debug("onCreate");

        // The syncer is built here rather than in the constructor because the service's Context is
        // ready only once onCreate runs.
        syncer = new UberSyncer(this) {
            @Override
            protected void onSyncComplete() {
                log.debug("UberSyncer::done");
                Intent i = new Intent(ACTION_SYNC_STATE_CHANGED);
                i.putExtra(EXTRA_SYNC_STATE, SyncState.Finished.ordinal());
                LocalBroadcastManager.getInstance(UberSyncService.this).sendBroadcast(i);
                syncing = false;
                // Stopping here leads to onDestroy, which stops the syncer, once no client is
                // still bound.
                stopSelf();
            }
        };

    }

    @Override
    public void onRebind(Intent intent) {
        log.debug("onRebind {}", intent);
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        log.debug("onUnbind {}", intent);

        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        log.debug("onBind {}", intent);
        // Every client gets the same binder instance.
        return binder;
    }

    @Override
    public void onDestroy() {
        log.debug("onDestroy");

        syncer.stop();
    }

    public static void startSync(Context context) {
        log.debug("startSync");
         context.startService(new Intent(context, UberSyncService.class));
    }

}

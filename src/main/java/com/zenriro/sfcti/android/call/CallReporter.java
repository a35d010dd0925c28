/*
 * Runs call reporting as background tasks on a TaskExecutor that calls back into runTask. Task 1
 * saves a finished call as a CallEntry and then schedules task 2 after 5 seconds. Task 2 runs
 * CallReportLocalUpdater, then matches stored entries to reports with CallReportMatcher, then
 * uploads through CallReportUploader; the matcher and the uploader share one call entry store.
 * getInstance hands out a single shared instance built from the application context.
 */
package com.zenriro.sfcti.android.call;

import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;

import com.zenriro.sfcti.android.exception.InvalidDeviceIdException;
import com.zenriro.sfcti.android.provider.CallReportContract$Reports;
import com.zenriro.sfcti.android.service.TaskExecutor;
import com.zenriro.sfcti.android.service.TaskExecutor$BackgroundCallback;
import com.zenriro.sfcti.android.service.TaskExecutor$OnceRetryErrorHandler;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.utils.TextUtils;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class performs the call reporting:
 * - Collects finished calls.
 * - Matches them with the local call reports.
 * - Uploads reports.
 * - Deletes reports.
 * <p/>
 * It does so by scheduling tasks ({@link TaskExecutor}) and
 * implementing {@link TaskExecutor$BackgroundCallback}.
 */
public final class CallReporter implements TaskExecutor$BackgroundCallback {
    private static final Logger logger = LoggerFactory.getLogger(CallReporter.class.getSimpleName());

    private final Context context;
    private final ContentResolver contentResolver;
    private final CallEntryStoreInterface entryStore;
    private final CallReportLocalUpdater localUpdater;
    private final CallReportMatcher matcher;
    private final CallReportUploader uploader;

    private final TaskExecutor taskExecutor;
    private static CallReporter instance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance; the application
     * context is stored so the static field holds no shorter-lived context.
     */
    public static synchronized CallReporter getInstance(Context context) {
        if (instance == null) {
            instance = new CallReporter(context.getApplicationContext());
        }
        return instance;
    }

    private CallReporter(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();

        // The executor receives this object as its callback, so every scheduled task ends up in
        // runTask.
        taskExecutor = new TaskExecutor(this);
        entryStore = CallEntryPreferencesStore.getInstance(context);

        taskExecutor.setNetworkErrorHandler(new TaskExecutor$OnceRetryErrorHandler(context));

        localUpdater = new CallReportLocalUpdater(context);
        // Matcher and uploader share entryStore, so matching removes entries from, and upload
        // pruning trims, the same store.
        matcher = new CallReportMatcher(context, entryStore);
        uploader = new CallReportUploader(context, entryStore);
    }

    /**
     * Information about the call is stored to perform
     * the matching later with the call log of the device.
     *
     * @param call the call to store
     */
    public void enqueueCall(Call call) {
        Bundle data = new Bundle();
        // The call travels as a Parcelable under the key call, which storeCall reads back.
        data.putParcelable("call", call);
        // task 1: store the call
        taskExecutor.scheduleTaskWithWakeLock(context, 1, data, false);
    }

    // task 2: sync the reports
    public void scheduleSync() {
        taskExecutor.scheduleTaskWithWakeLock(context, 2, null, false);
    }

    public void scheduleSyncDelayed() {
        // Schedules task 2 after a 5000 ms delay; scheduleSyncDelayedPersistent differs only in
        // passing true as the last argument.
        taskExecutor.scheduleTaskWithDelayAndWakeLock(context, 2, null, 5000L, false);
    }

    public void scheduleSyncDelayedPersistent() {
        taskExecutor.scheduleTaskWithDelayAndWakeLock(context, 2, null, 5000L, true);
    }

    @Override
    public void runTask(int taskId, Bundle data) throws IOException {
        // Every task is skipped when CurrentUser.current() throws NotAuthenticatedException.
        try {
            CurrentUser.current();
        } catch (UserManager.NotAuthenticatedException e) {
            logger.debug("Cancel operation. {} not authenticated", taskId);
            return;
        }
        try {
            switch (taskId) {
                case 1:
                    storeCall(data);
                    // A delayed sync follows storing so the new entry gets matched and uploaded;
                    // it is scheduled even when storeCall returned early without storing anything.
                    scheduleSyncDelayedPersistent();
                    break;
                case 2:
                    syncReports();
                    break;
                default:
                    logger.debug("Unknown task id: {}", taskId);
            }
        } catch (CallEntryStoreException e) {
            logger.debug(e.toString());
        } catch (RemoteException e) {
            logger.debug(e.toString());
        } catch (OperationApplicationException e) {
            logger.debug(e.toString());
        } catch (InvalidDeviceIdException e) {
            logger.debug(e.toString());
        }
    }

    /**
     * Stores the finished call in the local call entry store.
     *
     * @param data bundle holding the call
     * @throws CallEntryStoreException
     */
    private void storeCall(Bundle data) throws CallEntryStoreException {

        Call call = data.getParcelable("call");
        // The call's task id serves as the server call id of the entry.
        String callId = call.getTaskId();

        if (TextUtils.isEmpty(callId)) {
            logger.debug("Won't store call. No server callId.");
            return;
        } else if (!call.isFinished()) {
            logger.debug("Won't store call. Not yet finished.");
            return;
        } else if (entryStore.findById(callId) != null) {
            logger.debug("Entry with call id already exists. {}", callId);
            return;
        } else if (callEntryExists(callId)) {
            logger.debug("Entry with call id already exists. {}", callId);
            return;
        }

        CallEntry entry = new CallEntry();

        entry.setCallId(callId);
        entry.setTimestamp(call.getTimestamp());
        // The call type becomes the entry direction, which CallReportMatcher compares against 1
        // for incoming and 2 for outgoing.
        entry.setDirection(call.getType());
        entry.setNumber(call.getPhoneNumber());
        entry.setDuration(call.getDuration());

        logger.debug("Insert call entry: {}", entry);

        entryStore.add(entry);
    }

    private boolean callEntryExists(String callId) {
        if (TextUtils.isEmpty(callId)) {
            return false;
        }

        String[] args;

        Cursor cursor = null;
        try {
            args = new String[]{callId};
            cursor = contentResolver.query(CallReportContract$Reports.contentUri,
                    CallReporter$ReportQuery.idProjection,
                    "call_id=?", args, null);
            // Any report row with this call_id counts, including rows flagged deleted, because the
            // selection does not test deleted.
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void syncReports() throws OperationApplicationException, RemoteException, CallEntryStoreException,
            InvalidDeviceIdException, IOException {
        // The order matters: localUpdater runs first, and matching marks reports dirty before the
        // upload, so a call matched in this run is uploaded in the same run.
        localUpdater.sync();
        matcher.matchUnmatchedCalls();
        uploader.uploadAll();
    }
}

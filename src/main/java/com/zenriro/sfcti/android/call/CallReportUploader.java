/*
 * Sends local call reports to the Platform through RestApi and mirrors the result in the reports
 * table. uploadAll resolves the current user and phone id, then runs uploadDirty, which uploads
 * dirty, non-deleted reports in batches of 50 and clears their dirty flags. Next it runs
 * uploadDeleted, which removes deleted=1 reports remotely and then locally. Local changes for a
 * batch happen only after its API call returns, so a batch whose call throws keeps its rows for
 * the next run. Last, call entries older than two days are pruned from the store.
 */
package com.zenriro.sfcti.android.call;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.zenriro.sfcti.android.api.RestApi;
import com.zenriro.sfcti.android.exception.InvalidDeviceIdException;
import com.zenriro.sfcti.android.provider.CallReportContract$Reports;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.SalesforceClient;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.utils.DbUtils;
import com.zenriro.sfcti.android.utils.PhoneUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uploads call reports to the Platform and removes deleted ones there.
 * Resets the dirty flags after successful sync.
 */
public class CallReportUploader {
    private static final Logger logger = LoggerFactory.getLogger(CallReportUploader.class.getSimpleName());

    private final CallEntryStoreInterface entryStore;
    private final ContentResolver contentResolver;
    private final RestApi restApi;

    public CallReportUploader(Context context, CallEntryStoreInterface entryStore) {
        this.entryStore = entryStore;
        contentResolver = context.getContentResolver();

        restApi = RestApi.getInstance();
    }

    public void uploadAll() throws CallEntryStoreException, InvalidDeviceIdException, IOException {
        try {
            // An unauthenticated user ends the method through the catch below, which skips both
            // uploads and the pruning without an exception reaching the caller.
            CurrentUser user = CurrentUser.current();

            SalesforceClient client = restApi.createClient(user);
            String platformId = user.getPhoneId();
            if (platformId == null) {
                throw new InvalidDeviceIdException();
            }

            uploadDirty(client, platformId);
            uploadDeleted(client, platformId);

            // 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which is two days and fits in an int, so
            // entries still unmatched after that long are discarded. This line is reached only
            // when both upload steps returned without throwing.
            entryStore.removeOlderThan(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000);
        } catch (UserManager.NotAuthenticatedException e) {
            logger.debug("upload NotAuthenticatedException {}", e);
            logger.debug(e.toString());
        }
    }

    private void uploadDirty(SalesforceClient client, String platformId) throws IOException {
        List<Object> logs = new LinkedList<Object>();
        List<String> serialIds = new LinkedList<String>();

        Map<String, Object> log;

        Cursor cursor = null;
        try {
            // Only dirty reports that are not flagged deleted are uploaded; deleted ones are left
            // to uploadDeleted.
            cursor = contentResolver.query(CallReportContract$Reports.contentUri,
                    CallReportUploader$ReportQuery.reportProjection,
                    "dirty=1 AND deleted=0", null, null);

            if (cursor == null) {
                logger.debug("Can not open reports database. Cursor is null!");
                return;
            } else if (cursor.getCount() == 0) {
                return;
            }
            logger.debug("Dirty call logs: {}", cursor.getCount());

            String serialId, phoneNumber;
            long duration, timestamp;
            String callId;
            boolean inbound;
            String name;

            while (cursor.moveToNext()) {
                serialId = cursor.getString(CallReportUploader$ReportQuery._ID);

                phoneNumber = cursor.getString(CallReportUploader$ReportQuery.number);
                if (!PhoneUtils.isValidNumber(phoneNumber)) {
                    // Prefer null over wrong phone numbers:
                    phoneNumber = null;
                }

                // The report duration is stored in seconds and sent in milliseconds, so 45 becomes
                // 45000.
                duration = cursor.getLong(CallReportUploader$ReportQuery.duration) * 1000;
                timestamp = cursor.getLong(CallReportUploader$ReportQuery.timestamp);
                callId = cursor.getString(CallReportUploader$ReportQuery.callId);
                // Every type other than outgoing, missed included, is reported as incoming.
                inbound = cursor.getInt(CallReportUploader$ReportQuery.type) != CallLog.Calls.OUTGOING_TYPE;
                name = cursor.getString(CallReportUploader$ReportQuery.cachedName);

                log = new HashMap<String, Object>();
                log.put("uniqueId", serialId);
                log.put("phoneNumber", phoneNumber);
                log.put("incoming", inbound);
                log.put("duration", duration);
                log.put("startTime", timestamp);
                log.put("name", name);
                // Carries the call id that CallReportMatcher wrote, or null when the report has
                // none.
                log.put("activeCallId", callId);

                logs.add(log);
                serialIds.add(serialId);

                // Each full batch of 50 is uploaded before its flags are cleared. An IOException
                // from the upload leaves that batch dirty so it is sent again on the next sync,
                // while earlier batches stay cleared.
                if (logs.size() >= 50) {
                    restApi.uploadCallLogs(client, platformId, logs);
                    clearDirtyFlags(serialIds);

                    serialIds.clear();
                    logs.clear();
                }
            }

            // Sends the final batch of fewer than 50.
            if (!logs.isEmpty()) {
                restApi.uploadCallLogs(client, platformId, logs);
                clearDirtyFlags(serialIds);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void uploadDeleted(SalesforceClient client, String platformId) throws IOException {
        List<String> serialIds = new LinkedList<String>();

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CallReportContract$Reports.contentUri,
                    CallReportUploader$ReportQuery.idProjection,
                    "deleted=1", null, null);

            if (cursor == null) {
                logger.debug("Can not open reports database. Cursor is null!");
                return;
            } else if (cursor.getCount() == 0) {
                return;
            }
            logger.debug("Deleted call logs: {}", cursor.getCount());

            while (cursor.moveToNext()) {
                serialIds.add(cursor.getString(CallReportUploader$ReportQuery._ID));

                // Ids are sent for remote deletion in groups of 50, and the local rows are deleted
                // only after deleteCallLogs returns.
                if (serialIds.size() >= 50) {
                    restApi.deleteCallLogs(client, platformId, serialIds);
                    deleteReports(serialIds);

                    serialIds.clear();
                }
            }

            if (!serialIds.isEmpty()) {
                restApi.deleteCallLogs(client, platformId, serialIds);
                deleteReports(serialIds);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Clears dirty flag for the given serial ids.
     *
     * @param serialIds ids of the reports
     */
    private void clearDirtyFlags(List<String> serialIds) {
        StringBuilder whereId = new StringBuilder();

        // appendInSelection fills whereId with an _id selection covering the whole list and
        // returns its arguments, so one update call covers the batch.
        String[] whereArgs = DbUtils.appendInSelection("_id", whereId, serialIds, 0, serialIds.size());

        ContentValues values = new ContentValues();
        values.put("dirty", 0);

        // Resetting dirty to 0 keeps these reports out of the next upload until something marks
        // them dirty again.
        int cnt = contentResolver.update(CallReportContract$Reports.contentUri, values, whereId.toString(), whereArgs);
        if (cnt > 0) {
            logger.debug("Dirty flag cleared for {} reports", cnt);
        }
    }

    /**
     * Deletes the reports for the given serial ids.
     *
     * @param serialIds ids of the reports
     */
    private void deleteReports(List<String> serialIds) {
        StringBuilder whereId = new StringBuilder();

        String[] whereArgs = DbUtils.appendInSelection("_id", whereId, serialIds, 0, serialIds.size());

        // Removes the rows entirely, so they no longer appear in the deleted=1 query of
        // uploadDeleted.
        int cnt = contentResolver.delete(CallReportContract$Reports.contentUri, whereId.toString(), whereArgs);
        if (cnt > 0) {
            logger.debug("{} reports deleted", cnt);
        }
    }

}

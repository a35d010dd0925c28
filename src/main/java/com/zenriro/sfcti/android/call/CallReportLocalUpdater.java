/*
 * Mirrors the device call log into the call report table so changed rows are marked dirty for
 * reporting. Both tables are queried in ascending order of the shared key (call log _ID and report
 * local_id). CursorIdJoiner then walks them together and says whether each key exists only in the
 * log, only in the reports, or in both. Log-only rows of a valid type are inserted as dirty.
 * Report-only rows, and rows whose log entry has an invalid type, are marked deleted. Matching
 * rows get the changed fields and are marked dirty again. Operations are batched, flushed every 30
 * and once at the end.
 */
package com.zenriro.sfcti.android.call;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.CallLog;

import com.zenriro.sfcti.android.provider.CallReportContract$Reports;
import com.zenriro.sfcti.android.utils.BatchOperation;
import com.zenriro.sfcti.android.utils.CursorIdJoiner;
import com.zenriro.sfcti.android.utils.CursorIdJoiner$Result;
import com.zenriro.sfcti.android.utils.CursorLongComparator;
import com.zenriro.sfcti.android.utils.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallReportLocalUpdater {

    private static final Logger log = LoggerFactory.getLogger(CallReportLocalUpdater.class.getSimpleName());

    /**
     * batch and values are reused across rows. Each helper clears values before building its
     * operation.
     */
    private final BatchOperation batch;
    private final ContentResolver resolver;
    private final ContentValues values;

    public CallReportLocalUpdater(Context context) {
        resolver = context.getApplicationContext().getContentResolver();
        batch = new BatchOperation(resolver, "com.phondeck.sfcti.call_reports");
        values = new ContentValues();
    }

    public void sync() throws OperationApplicationException, RemoteException {
        Cursor callLogCursor = null;
        Cursor reportsCursor = null;
        try {
            // Ascending _ID order is required because the joiner matches rows by comparing ids. If
            // either query returns null, the method returns without changing anything.
            callLogCursor = resolver.query(CallLog.Calls.CONTENT_URI, CallReportLocalUpdater$LogQuery.projection, null, null, CallLog.Calls._ID + " ASC");
            if (callLogCursor == null) {
                log.debug("Can not open call logs!");
                return;
            }
            reportsCursor = resolver.query(CallReportContract$Reports.contentUri, CallReportLocalUpdater$ReportQuery.projection, null, null, "local_id ASC");
            if (reportsCursor == null) {
                log.debug("Can not open call reports!");
                return;
            }
            syncCursors(callLogCursor, reportsCursor);
        } finally {
            if (callLogCursor != null) {
                callLogCursor.close();
            }
            if (reportsCursor != null) {
                reportsCursor.close();
            }
        }
    }

    private void syncCursors(Cursor callLogCursor, Cursor reportsCursor) throws OperationApplicationException, RemoteException {
        // Discards any operations left over from an earlier sync that threw before flushing.
        batch.clear();

        // Compares the call log _ID on the left with the report local_id on the right as long
        // values.
        final CursorLongComparator comparator = new CursorLongComparator(
                callLogCursor,
                reportsCursor,
                CallLog.Calls._ID,
                "local_id"
        );

        final CursorIdJoiner idJoiner = new CursorIdJoiner(callLogCursor, reportsCursor, comparator);
        // The helpers read the current row of whichever cursor the result names, so they must run
        // before the joiner advances.
        for (CursorIdJoiner$Result result : idJoiner) {
            switch (result) {
                case LEFT:
                    if (isValidCallLog(callLogCursor)) {
                        addInsert(callLogCursor);
                    }
                    break;
                case RIGHT:
                    // A report whose call log row no longer exists is marked deleted.
                    updateFlags(reportsCursor);
                    break;
                case BOTH:
                    if (isValidCallLog(callLogCursor)) {
                        updateRow(callLogCursor, reportsCursor);
                    } else {
                        // A log row whose type is no longer accepted is treated like a removed
                        // one.
                        updateFlags(reportsCursor);
                    }
                    break;
            }

            // Flushing every 30 operations keeps a single applyBatch from growing with the size of
            // the log.
            if (batch.size() >= 30) {
                batch.execute();
            }
        }

        // Sends the remaining operations that did not reach a full batch of 30.
        if (batch.size() > 0) {
            batch.execute();
        }
    }

    private void addInsert(Cursor callLogCursor) throws OperationApplicationException, RemoteException {
        values.clear();
        // Indexes follow the LogQuery projection. Duration is column 3 and date is column 4, so
        // the two are read out of order.
        values.put("local_id", callLogCursor.getLong(0));
        values.put("number", callLogCursor.getString(1));
        values.put("type", callLogCursor.getInt(2));
        values.put("timestamp", callLogCursor.getLong(4));
        values.put("duration", callLogCursor.getLong(3));
        values.put("cached_name", callLogCursor.getString(5));
        // A new report starts dirty so that it will be reported.
        values.put("dirty", 1);
        values.put("deleted", 0);
        batch.add(ContentProviderOperation.newInsert(CallReportContract$Reports.contentUri).withValues(values).build());
    }

    private void updateFlags(Cursor reportsCursor) throws OperationApplicationException, RemoteException {
        values.clear();
        // Only differing flags are written. A row with dirty 1 and deleted 0 gets both changes,
        // while a row already at dirty 0 and deleted 1 produces no operation.
        if (reportsCursor.getInt(8) != 0) {
            values.put("dirty", 0);
        }
        if (reportsCursor.getInt(9) != 1) {
            values.put("deleted", 1);
        }
        if (values.size() > 0) {
            final String reportId = reportsCursor.getString(0);
            final String[] matchArgs = {reportId};
            batch.add(ContentProviderOperation.newUpdate(CallReportContract$Reports.contentUri)
                    .withSelection("_id=?", matchArgs)
                    .withValues(values).build());
        }
    }

    private void updateRow(Cursor callLogCursor, Cursor reportsCursor) throws OperationApplicationException, RemoteException {
        values.clear();

        // Each log column is compared with its report column by index. Only the fields that differ
        // are collected.
        if (!TextUtils.areEqual(callLogCursor.getString(1), reportsCursor.getString(4))) {
            values.put("number", callLogCursor.getString(1));
        }
        if (callLogCursor.getInt(2) != reportsCursor.getInt(3)) {
            values.put("type", callLogCursor.getInt(2));
        }
        if (callLogCursor.getLong(3) != reportsCursor.getLong(6)) {
            values.put("duration", callLogCursor.getLong(3));
        }
        if (callLogCursor.getLong(4) != reportsCursor.getLong(5)) {
            values.put("timestamp", callLogCursor.getLong(4));
        }

        if (!TextUtils.areEqual(callLogCursor.getString(5), reportsCursor.getString(7))) {
            values.put("cached_name", callLogCursor.getString(5));
        }

        final int valuesSize = values.size();
        if (valuesSize != 0) {
            // Reset call_id unless only the cached name changed, and mark the
            // row as dirty so the call gets reported again.
            boolean resetCallId = (valuesSize > 1) || !values.containsKey("cached_name");
            if (resetCallId && !reportsCursor.isNull(2)) {
                values.putNull("call_id");
            }
            if (reportsCursor.getInt(8) != 1) {
                values.put("dirty", 1);
            }
            if (reportsCursor.getInt(9) != 0) {
                values.put("deleted", 0);
            }
            final String reportId = reportsCursor.getString(0);
            final String[] matchArgs = {reportId};
            log.debug("Update existing row: {} {}", reportId, values);
            batch.add(ContentProviderOperation.newUpdate(CallReportContract$Reports.contentUri)
                    .withSelection("_id=?", matchArgs)
                    .withValues(values).build());
        }
    }

    /**
     * Only missed, incoming and outgoing types pass. Any other type is logged and rejected.
     */
    private boolean isValidCallLog(Cursor callLogCursor) {
        boolean result = true;
        final int type = callLogCursor.getInt(2);
        switch (type) {
            case CallLog.Calls.MISSED_TYPE:
            case CallLog.Calls.INCOMING_TYPE:
            case CallLog.Calls.OUTGOING_TYPE:
                result = true;
                break;
            default:
                log.debug("validateCallLog Invalid call log entry {}", type);
                result = false;
                break;
        }
        return result;
    }
}

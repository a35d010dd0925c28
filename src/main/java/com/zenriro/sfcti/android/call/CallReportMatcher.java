/*
 * Links stored call entries to local call report rows that have no call id yet.
 * matchUnmatchedCalls loads every entry from the store and walks the unmatched, non-deleted
 * reports from newest to oldest. For each report, findBestMatch filters entries with matchesType
 * and matchesNumber, then scores them by time and duration. The chosen entry is written to its
 * report by updateReport, which queues an update in the shared BatchOperation, and the entry is
 * dropped from the in-memory list, so it can match only one report. The store is rewritten with
 * the entries that are left each time the batch is executed.
 */
package com.zenriro.sfcti.android.call;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.zenriro.sfcti.android.provider.CallReportContract$Reports;
import com.zenriro.sfcti.android.utils.BatchOperation;
import com.zenriro.sfcti.android.utils.PhoneUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Matches stored call entries with the local call reports.
 */
public class CallReportMatcher {
    private static final Logger logger = LoggerFactory.getLogger(CallReportMatcher.class.getSimpleName());

    private final Context appContext;
    private final CallEntryStoreInterface entryStore;
    private final ContentResolver contentResolver;
    /**
     * Collects the report updates queued by updateReport; matchUnmatchedCalls executes it once 50
     * operations are pending, and again at the end.
     */
    private final BatchOperation batchOperation;

    /**
     * Content values to be used when updating a report. Cleared before each update.
     */
    private final ContentValues values;

    public CallReportMatcher(Context context, CallEntryStoreInterface entryStore) {
        this.appContext = context.getApplicationContext();
        this.entryStore = entryStore;

        contentResolver = appContext.getContentResolver();

        batchOperation = new BatchOperation(contentResolver, "com.phondeck.sfcti.call_reports");
        values = new ContentValues();
    }

    /**
     * Scans local call reports for call entries in the store.
     * If a matching report is found, the call id is written to the report, the report is marked as dirty
     * and the call entry is removed from the store.
     */
    public void matchUnmatchedCalls() throws OperationApplicationException, RemoteException, CallEntryStoreException {
        List<CallEntry> entries = entryStore.getAll();
        // With no stored entries there is nothing to match, so the reports table is not queried.
        if (entries.isEmpty()) {
            return;
        }
        logger.debug("Unmatched SfCTI calls: {}", entries.size());

        CallEntry match;

        Cursor reports = null;

        try {
            reports = contentResolver.query(CallReportContract$Reports.contentUri,
                CallReportMatcher$ReportQuery.projection,
                "call_id IS NULL AND deleted=0", null, "timestamp DESC");
            if (reports != null) {
                while (reports.moveToNext()) {
                    match = findBestMatch(entries, reports);
                    if (match != null) {
                        logger.debug("Match call: {}", match.getCallId());
                        updateReport(match, reports);

                        // Removing the match keeps one entry from being written to a second
                        // report, and it shrinks the list that saveAll persists.
                        entries.remove(match);

                        // Every 50 queued updates the batch is applied and the store is
                        // overwritten with the remaining entries, so matched entries leave the
                        // store only after their report updates have been executed.
                        if (batchOperation.size() >= 50) {
                            batchOperation.execute();
                            entryStore.saveAll(entries);
                        }
                    }
                    // Once every entry is matched, the remaining reports cannot match anything, so
                    // the scan stops.
                    if (entries.isEmpty()) {
                        break;
                    }
                }
            } else {
                logger.debug("Can not open call reports!");
                // Without a cursor the method returns before any batch or store write, so the
                // store is left as it was.
                return;
            }

            // Flushes the last partial batch and persists the remaining entries; if nothing
            // matched, the store is not rewritten.
            if (batchOperation.size() > 0) {
                batchOperation.execute();
                entryStore.saveAll(entries);
            }
            if (!entries.isEmpty()) {
                logger.debug("We still have {} unmatched entries.", entries.size());
            }
        } finally {
            if (reports != null) {
                reports.close();
            }
        }
    }

    /**
     * Iterates through the list of call entries and searches the one matching the current report best.
     *
     * @param entries call entries
     * @param report cursor positioned on the report
     * @return the entry with the smallest error within 60 seconds, or null
     */
    private CallEntry findBestMatch(List<CallEntry> entries, Cursor report) {
        long minDiff = Long.MAX_VALUE;
        long timeDiff;
        long durationDiff;
        long diff;

        CallEntry match = null;

        for (CallEntry entry : entries) {
            if (!matchesType(entry, report)) {
                continue;
            }

            if (!matchesNumber(entry, report)) {
                continue;
            }

            // Time diff in seconds:
            timeDiff = Math.abs(report.getLong(CallReportMatcher$ReportQuery.timestamp) - entry.getTimestamp()) / 1000;

            // duration is only compared for incoming calls
            durationDiff = 0;
            if (entry.getDirection() == 1) {
                // The report duration is in seconds while the entry duration is in milliseconds,
                // hence the division by 1000 on the entry side.
                durationDiff = Math.abs(report.getLong(CallReportMatcher$ReportQuery.duration) - (entry.getDuration() / 1000));
            }

            // Example: a report timestamp of 100000 ms and an entry timestamp of 130000 ms give
            // timeDiff 30. For direction 1, a report duration of 45 s against an entry duration of
            // 50000 ms adds 5, so diff is 35 and the entry stays a candidate because it is at most
            // 60.
            diff = timeDiff + durationDiff;

            if (diff > 60) {
                continue;
            }

            logger.debug("Timestamp error: {} Duration error: {}", timeDiff, durationDiff);
            logger.debug("!!!!!!!!! {} {} {}", report.getLong(CallReportMatcher$ReportQuery.timestamp) / 1000,
                entry.getTimestamp() / 1000,
                (report.getLong(CallReportMatcher$ReportQuery.timestamp) / 1000) - (entry.getTimestamp() / 1000));

            // The strict comparison keeps the earlier entry in list order when two entries have
            // the same score.
            if (match == null || minDiff > diff) {
                match = entry;
                minDiff = diff;
            }
        }

        return match;
    }

    private boolean matchesType(CallEntry entry, Cursor report) {
        boolean match = false;
        // Report types other than missed, outgoing and incoming leave match false, so such reports
        // never match. A missed report accepts only direction 1 entries whose duration is 0.
        switch (report.getInt(CallReportMatcher$ReportQuery.type)) {
            case android.provider.CallLog.Calls.MISSED_TYPE:
                match = entry.getDirection() == 1 && entry.getDuration() == 0;
                break;
            case android.provider.CallLog.Calls.OUTGOING_TYPE:
                match = entry.getDirection() == 2;
                break;
            case android.provider.CallLog.Calls.INCOMING_TYPE:
                match = entry.getDirection() == 1;
                break;
        }
        return match;
    }

    private boolean matchesNumber(CallEntry entry, Cursor report) {
        String reportNumber = report.getString(CallReportMatcher$ReportQuery.number);
        String entryNumber = entry.getNumber();

        boolean reportNumberValid = PhoneUtils.isValidNumber(reportNumber);
        boolean entryNumberValid = PhoneUtils.isValidNumber(entryNumber);

        // Both numbers must be valid or both invalid. Two invalid numbers count as a match, one
        // valid and one invalid never match, and two valid numbers defer to
        // PhoneUtils.numbersMatch.
        return reportNumberValid == entryNumberValid && !(reportNumberValid  && entryNumberValid && !PhoneUtils.numbersMatch(appContext, reportNumber, entryNumber));
    }

    private void updateReport(CallEntry entry, Cursor report) throws OperationApplicationException, RemoteException {
        // The shared values object is cleared so that a dirty key put for an earlier report does
        // not carry over to this one.
        values.clear();
        values.put("call_id", entry.getCallId());
        if (report.getInt(CallReportMatcher$ReportQuery.dirty) != 1) {
            // Setting dirty to 1 is what makes CallReportUploader.uploadDirty pick the report up;
            // the key is left out when the report is already dirty.
            values.put("dirty", 1);
        }

        String[] args = {report.getString(CallReportMatcher$ReportQuery._ID)};

        batchOperation.add(ContentProviderOperation.newUpdate(CallReportContract$Reports.contentUri)
                .withSelection("_id=?", args)
                .withValues(values).build());
    }
}

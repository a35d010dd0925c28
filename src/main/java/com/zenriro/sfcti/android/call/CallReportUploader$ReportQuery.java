/*
 * Column lists for report queries: idProjection holds only _id, and each index gives a column's
 * position in reportProjection.
 */
package com.zenriro.sfcti.android.call;

interface CallReportUploader$ReportQuery {

    String[] idProjection = {
            "_id",
    };

    String[] reportProjection = {
            "_id",
            "call_id",
            "type",
            "number",
            "timestamp",
            "duration",
            "cached_name"
    };

    int _ID = 0;
    int callId = 1;
    int type = 2;
    int number = 3;
    int timestamp = 4;
    int duration = 5;
    int cachedName = 6;
}

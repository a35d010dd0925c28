package com.zenriro.sfcti.android.call;

/**
 * Projection and indices for querying unmatched calls in the report table.
 */
interface CallReportMatcher$ReportQuery {

    /**
     * The index constants below must follow this column order.
     */
    String[] projection = {
        "_id",
        "type",
        "number",
        "timestamp",
        "duration",
        "dirty"
    };

    int _ID = 0;
    int type = 1;
    int number = 2;
    int timestamp = 3;
    int duration = 4;
    int dirty = 5;
}

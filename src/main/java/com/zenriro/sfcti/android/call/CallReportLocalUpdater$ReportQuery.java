/*
 * Report table columns in a fixed order. CallReportLocalUpdater reads them by position, for
 * example dirty at 8 and deleted at 9.
 */
package com.zenriro.sfcti.android.call;

interface CallReportLocalUpdater$ReportQuery {

    String[] projection = {
            "_id",
            "local_id",
            "call_id",
            "type",
            "number",
            "timestamp",
            "duration",
            "cached_name",
            "dirty",
            "deleted",
    };
}

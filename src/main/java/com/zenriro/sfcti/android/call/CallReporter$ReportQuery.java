/*
 * Projection of only _id, used to test whether a report row exists.
 */
package com.zenriro.sfcti.android.call;

interface CallReporter$ReportQuery {

    String[] idProjection = {
            "_id",
    };
}

/*
 * Call log columns in a fixed order. CallReportLocalUpdater reads them by position: id, number,
 * type, duration, date and cached name.
 */
package com.zenriro.sfcti.android.call;

import android.provider.CallLog;

interface CallReportLocalUpdater$LogQuery {

    String[] projection = {
            CallLog.Calls._ID,
            CallLog.Calls.NUMBER,
            CallLog.Calls.TYPE,
            CallLog.Calls.DURATION,
            CallLog.Calls.DATE,
            CallLog.Calls.CACHED_NAME,
    };
}

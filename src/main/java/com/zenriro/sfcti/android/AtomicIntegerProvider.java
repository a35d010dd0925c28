package com.zenriro.sfcti.android;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Persistent counter in the database of AtomicIntegerDatabaseHelper, so values are never handed
 * out twice, even across restarts.
 */
public final class AtomicIntegerProvider {

    private AtomicIntegerProvider() {
    }

    /**
     * Returns the stored value and stores the value plus one. The exclusive transaction makes
     * the read and the write one step for every thread and connection.
     */
    public static int getAndIncrement(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            int value = (int) DatabaseUtils.longForQuery(db,
                    "SELECT value FROM " + AtomicIntegerDatabaseHelper.TABLE_NAME, null);
            db.execSQL("UPDATE " + AtomicIntegerDatabaseHelper.TABLE_NAME + " SET value = ?",
                    new Object[] {value + 1});
            db.setTransactionSuccessful();
            return value;
        } finally {
            db.endTransaction();
        }
    }
}

/*
 * Creates and versions the SQLite file behind the error log provider: one errors table with
 * indexes on error_code, timestamp and seen.
 */
package com.zenriro.sfcti.android.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Error log database.
 *
 * This database is wiped on version upgrades.
 */
public class ErrorLogDatabase extends SQLiteOpenHelper {

    public ErrorLogDatabase(Context context) {
        // At version 1, onUpgrade runs only once a higher number is passed here, and it then
        // discards every stored error.
        super(context, "error_log.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE errors (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "error_code TEXT," +
                "error_message TEXT," +
                "rest_path TEXT," +
                "error_count INTEGER," +
                "timestamp INTEGER," +
                "seen INTEGER)");

        db.execSQL("CREATE INDEX index_errors_code ON errors (error_code)");
        db.execSQL("CREATE INDEX index_errors_timestamp ON errors (timestamp)");
        db.execSQL("CREATE INDEX index_errors_seen ON errors (seen)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS errors");
        // SQLite removes a table's indexes with the table, so IF EXISTS keeps these drops from
        // failing.
        db.execSQL("DROP INDEX IF EXISTS index_errors_code");
        db.execSQL("DROP INDEX IF EXISTS index_errors_timestamp");
        db.execSQL("DROP INDEX IF EXISTS index_errors_seen");
        onCreate(db);
    }
}

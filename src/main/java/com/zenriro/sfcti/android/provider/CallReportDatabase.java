/*
 * Creates and versions the SQLite file behind the call report provider: one reports table with
 * indexes on local_id, call_id, dirty and deleted. Any upgrade throws away every stored row and
 * rebuilds the schema by calling onCreate.
 */
package com.zenriro.sfcti.android.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CallReportDatabase extends SQLiteOpenHelper {

    public CallReportDatabase(Context context) {
        // Version 4 is compared with the version stored in the file, and a lower stored version
        // triggers onUpgrade.
        super(context, "call_report.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE reports (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "local_id INTEGER," +
                "call_id TEXT," +
                "type INTEGER," +
                "number TEXT," +
                "timestamp INTEGER," +
                "duration INTEGER," +
                "cached_name TEXT," +
                "dirty INTEGER," +
                "deleted INTEGER)");

        db.execSQL("CREATE INDEX index_local_id ON reports (local_id)");
        db.execSQL("CREATE INDEX index_call_id ON reports (call_id)");
        db.execSQL("CREATE INDEX index_dirty ON reports (dirty)");
        db.execSQL("CREATE INDEX index_deleted ON reports (deleted)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS reports");
        // SQLite drops a table's indexes along with the table, so IF EXISTS lets these statements
        // pass when the index is already gone.
        db.execSQL("DROP INDEX IF EXISTS index_local_id");
        db.execSQL("DROP INDEX IF EXISTS index_call_id");
        db.execSQL("DROP INDEX IF EXISTS index_dirty");
        db.execSQL("DROP INDEX IF EXISTS index_deleted");
        onCreate(db);
    }
}

/*
 * Defines the SQLite tasks table that Task reads and writes, plus a content Uri formed by
 * appending task to UberSyncContract.CONTENT_URI. createTable builds the current schema including
 * alarm_id, while upgrade adds alarm_id to tables created without it. Rows are keyed by user and
 * id and reference users, persons and accounts.
 */
package com.zenriro.sfcti.android.data.model.v1;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenriro.sfcti.android.ubersync.UberSyncContract;

public abstract class TaskContract extends EntityContract  {
    public final static Uri contentUri = Uri.withAppendedPath(UberSyncContract.CONTENT_URI, "task");

    public static void createTable(SQLiteDatabase db) {
        // The key (user_id, _id) lets the same Salesforce id appear once per user, and deleting
        // the user row deletes that user's tasks. who_id and account_id point at rows of the same
        // user in persons and accounts, and ON UPDATE CASCADE rewrites them when those rows' _id
        // changes; SQLite enforces these keys only when foreign keys are enabled on the
        // connection.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                + "_id TEXT NOT NULL,"
                + COLUMN_NAME_WHO_ID + " TEXT,"
                + COLUMN_NAME_ACCOUNT_ID + " TEXT,"
                + COLUMN_NAME_WHAT_ID + " TEXT,"
                + COLUMN_NAME_SUBJECT + " TEXT,"
                + COLUMN_NAME_DESCRIPTION + " TEXT,"
                + COLUMN_NAME_STATUS + " TEXT,"
                + COLUMN_NAME_REMINDER_DATE_TIME + " INTEGER,"
                + COLUMN_NAME_IS_REMINDER_SET + " INTEGER,"
                + COLUMN_NAME_ACTIVITY_DATE + " INTEGER,"
                + COLUMN_NAME_IS_CLOSED + " INTEGER NOT NULL,"
                + COLUMN_NAME_CALL_TYPE + " TEXT,"
                + COLUMN_NAME_CALL_DURATION_IN_SECONDS + " INTEGER,"
                + COLUMN_NAME_CALL_DISPOSITION + " TEXT,"
                + COLUMN_NAME_ALARM_ID + " INTEGER DEFAULT NULL"
                // columns and keys shared with the other synced entities
                + ", user_id INTEGER NOT NULL REFERENCES users(_id) ON DELETE CASCADE,"
                + "is_own INTEGER NOT NULL,"
                + "dirty INTEGER NOT NULL,"
                + "is_deleted INTEGER NOT NULL,"
                + "is_created_in_app INTEGER DEFAULT 0,"
                + "system_mod_stamp INTEGER,"
                + "sync_errors TEXT,"
                + "PRIMARY KEY(user_id, _id) "
                + "FOREIGN KEY ( user_id, who_id )  REFERENCES persons ( user_id, _id )  ON UPDATE CASCADE,  "
                + "FOREIGN KEY ( user_id, account_id )  REFERENCES accounts ( user_id, _id )  ON UPDATE CASCADE "
                + ")");
    }

    /**
     * Acts on the target version alone: only a call with toVersion 2 adds alarm_id, and a call
     * with toVersion 3 does nothing whatever fromVersion is.
     */
    public static void upgrade(final SQLiteDatabase db, final int fromVersion, final int toVersion) {
        switch(toVersion) {
            case 2 :
                addAlarmIdColumn(db);
                break;
            default:
                break;
        }
    }

    /**
     * createTable already includes alarm_id, and SQLite rejects adding a column that already
     * exists, so this suits only tables created without it.
     */
    private static void addAlarmIdColumn(final SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NAME_ALARM_ID + " INTEGER DEFAULT NULL");
    }

    public static final String COLUMN_NAME_WHO_ID = "who_id";
    public static final String COLUMN_NAME_ACCOUNT_ID = "account_id";
    public static final String COLUMN_NAME_WHAT_ID = "what_id";
    public static final String COLUMN_NAME_SUBJECT = "subject";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_STATUS = "status";
    public static final String COLUMN_NAME_REMINDER_DATE_TIME = "reminder_date_time";
    public static final String COLUMN_NAME_IS_REMINDER_SET = "is_reminder_set";
    public static final String COLUMN_NAME_ACTIVITY_DATE = "activity_date";
    public static final String COLUMN_NAME_IS_CLOSED = "is_closed";
    public static final String COLUMN_NAME_CALL_TYPE = "call_type";
    public static final String COLUMN_NAME_CALL_DURATION_IN_SECONDS = "call_duration_in_seconds";
    public static final String COLUMN_NAME_CALL_DISPOSITION = "call_disposition";
    public static final String COLUMN_NAME_ALARM_ID = "alarm_id";

    public static final String TABLE_NAME = "tasks";
}

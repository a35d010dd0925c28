/*
 * Defines the SQLite table of per-user text properties: createTable ties each row to users(_id),
 * so deleting a user row also deletes that user's properties, and the column constants supply the
 * names that queries must use.
 */
package com.zenriro.sfcti.android.data.model.v1;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public abstract class PropertyContract implements BaseColumns {
    public static void createTable(SQLiteDatabase db) {
        // The key is (user_id, key), so each user holds one row per key.
        db.execSQL("CREATE TABLE properties (" +
                COLUMN_NAME_USER_ID + " INTEGER NOT NULL REFERENCES users(" + _ID + ") ON DELETE CASCADE," +
                COLUMN_NAME_KEY + " TEXT NOT NULL," +
                COLUMN_NAME_VALUE + " TEXT," +
                "PRIMARY KEY(" + COLUMN_NAME_USER_ID + ", " + COLUMN_NAME_KEY + "))");
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static final String COLUMN_NAME_USER_ID = "user_id";
    public static final String COLUMN_NAME_KEY = "key";
    /**
     * The value column allows NULL, so a key can exist with no value.
     */
    public static final String COLUMN_NAME_VALUE = "value";
}

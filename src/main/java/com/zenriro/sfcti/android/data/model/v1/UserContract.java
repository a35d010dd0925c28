/*
 * Creates the users table, whose integer _id the properties and tasks tables reference with ON
 * DELETE CASCADE, so deleting a user deletes those rows.
 */
package com.zenriro.sfcti.android.data.model.v1;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public abstract class UserContract implements BaseColumns {
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE users (" +
                BaseColumns._ID + " INTEGER PRIMARY KEY)");
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

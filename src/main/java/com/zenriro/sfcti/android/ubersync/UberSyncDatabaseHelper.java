/*
 * Opens the local SQLite store ubersync.db at schema version 2. Table creation and migration are
 * handed to the five model contracts, and foreign key enforcement is turned on for writable
 * connections.
 */
package com.zenriro.sfcti.android.ubersync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenriro.sfcti.android.data.model.v1.AccountContract;
import com.zenriro.sfcti.android.data.model.v1.PersonContract;
import com.zenriro.sfcti.android.data.model.v1.PropertyContract;
import com.zenriro.sfcti.android.data.model.v1.TaskContract;
import com.zenriro.sfcti.android.data.model.v1.UserContract;

public class UberSyncDatabaseHelper extends SQLiteOpenHelper {

    public UberSyncDatabaseHelper(Context context) {
        // When this version number goes up, SQLiteOpenHelper calls onUpgrade on existing databases
        // with the old and new values, for example 1 and 2.
        super(context, "ubersync.db", null, 2);
    }

    @Override public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // This runs only when the database has no schema yet, so onUpgrade must keep these same
        // five contracts in step.
        UserContract.createTable(sqLiteDatabase);
        TaskContract.createTable(sqLiteDatabase);
        PersonContract.createTable(sqLiteDatabase);
        AccountContract.createTable(sqLiteDatabase);
        PropertyContract.createTable(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The contracts are called in the same order as in onCreate, and each gets both version
        // numbers so it can decide which steps to apply.
        UserContract.upgrade(sqLiteDatabase, oldVersion, newVersion);
        TaskContract.upgrade(sqLiteDatabase, oldVersion, newVersion);
        PersonContract.upgrade(sqLiteDatabase, oldVersion, newVersion);
        AccountContract.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        PropertyContract.upgrade(sqLiteDatabase, oldVersion, newVersion);
    }

}

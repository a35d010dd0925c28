/*
 * Creates the persons table that Person reads and writes, and exposes a content URI built on the
 * sync contract's base URI. Rows are keyed by user_id and _id together, so one record id can exist
 * once per user.
 */
package com.zenriro.sfcti.android.data.model.v1;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenriro.sfcti.android.ubersync.UberSyncContract;

public abstract class PersonContract extends EntityContract {
    public static final Uri taskUri;

    public static void createTable(SQLiteDatabase db) {
        // The NOT NULL columns are why Person.save always supplies last_name, is_own, dirty and
        // is_deleted; the cascade from users takes effect only when SQLite foreign key enforcement
        // is on.
        db.execSQL("CREATE TABLE persons (_id TEXT NOT NULL,type INTEGER,stub INTEGER,account_id TEXT,assistant_name TEXT,assistant_phone TEXT,salutation TEXT,first_name TEXT,last_name TEXT NOT NULL,name TEXT,description TEXT,birthdate INTEGER,company TEXT,department TEXT,title TEXT,email TEXT,home_phone TEXT,mobile_phone TEXT,other_phone TEXT,phone TEXT,fax TEXT,user_id INTEGER NOT NULL REFERENCES users(_id) ON DELETE CASCADE,is_own INTEGER NOT NULL,dirty INTEGER NOT NULL,is_deleted INTEGER NOT NULL,is_created_in_app INTEGER DEFAULT 0,system_mod_stamp INTEGER,sync_errors TEXT,PRIMARY KEY(user_id, _id))");
    }

    public static void upgrade(SQLiteDatabase db, int fromVersion, int toVersion) {
    }

    static {
        // Appends "task" to the sync contract's base URI.
        taskUri = Uri.withAppendedPath(UberSyncContract.CONTENT_URI, "task");
    }
}

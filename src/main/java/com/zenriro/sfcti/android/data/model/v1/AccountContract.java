/*
 * Defines the accounts table. createTable builds it in one statement, and onUpgrade makes no
 * changes. TASK_URI is the sync content URI with the segment "task" appended.
 */
package com.zenriro.sfcti.android.data.model.v1;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenriro.sfcti.android.ubersync.UberSyncContract;

public abstract class AccountContract extends EntityContract {

	public static final Uri TASK_URI= Uri.withAppendedPath(UberSyncContract.CONTENT_URI, "task");

	public static void createTable(final SQLiteDatabase db) {
		// The primary key is (user_id, _id), so one account id can appear once per user. Deleting
		// a user cascades to its rows.
		db.execSQL("CREATE TABLE accounts (" + //
				_ID + " TEXT NOT NULL," + //
				"name TEXT," + //
				"phone TEXT," + //
				"user_id INTEGER NOT NULL REFERENCES users(_id) ON DELETE CASCADE,"
				+ //
				"is_own INTEGER NOT NULL," + //
				"dirty INTEGER NOT NULL," + //
				"is_deleted INTEGER NOT NULL," + //
				"is_created_in_app INTEGER DEFAULT 0," + //
				"system_mod_stamp INTEGER," + //
				"sync_errors TEXT," + //
				"PRIMARY KEY(user_id, " + _ID + ")" + //
				")");
	}

	public static void onUpgrade(final SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}
}

/*
 * Pairs a signed-in account with a SQLite database and keeps string properties for each user in a
 * properties table, with every row scoped by the account's database user id. getProperty and
 * setProperty are the read and write sides of that store.
 */
package com.zenriro.sfcti.android.sf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CurrentUser {
    private static final Logger log = LoggerFactory.getLogger(CurrentUser.class.getSimpleName());

    private static final String[] columns = {"value"};

    private final SalesforceAccount account;
    private final SQLiteDatabase database;

    public CurrentUser(SalesforceAccount account, SQLiteDatabase database) {
        this.account = account;
        this.database = database;
    }

    public SalesforceAccount getAccount() {
        return account;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public static CurrentUser current() throws UserManager.NotAuthenticatedException {
        return UserManager.getInstance().getCurrentUser();
    }

    public String getPhoneId() {
        return account.getPhoneId();
    }

    public String getProperty(String key, String defaultValue) {
        String value = defaultValue;

        // The final "1" limits the query to one row. With no matching row the default is returned,
        // but a row stored with a null value yields null instead.
        Cursor cursor = database.query("properties", columns,
                "key = ? AND user_id = ? ",
                new String[]{key, String.valueOf(account.getDbUserId())},
                null, null, null, "1");

        try {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }

        return value;
    }

    public void setProperty(String key, String value) {
        log.debug("setProperty {} {}", key, value);
        ContentValues cv = new ContentValues();
        cv.put("user_id", account.getDbUserId());
        cv.put("key", key);
        if (value == null) {
            cv.putNull("value");
        } else {
            cv.put("value", value);

        }
        // CONFLICT_REPLACE deletes a row that clashes on a unique constraint and inserts this one,
        // so an existing key is overwritten only if the table's constraints cover user_id and key.
        database.insertWithOnConflict("properties", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }
}

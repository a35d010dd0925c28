/*
 * Serves the reports table through the ContentProvider interface, passing projections, selections
 * and values straight to SQLite whatever the request URI is. Every call gets its database from the
 * one helper built in onCreate. This lets applyBatch wrap the insert, update and delete calls its
 * operations make in a single transaction.
 */
package com.zenriro.sfcti.android.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

public class CallReportProvider extends ContentProvider {

    private CallReportDatabase database;

    @Override
    public boolean onCreate() {
        database = new CallReportDatabase(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("getType not supported.");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = database.getWritableDatabase();
        return db.query("reports", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = database.getWritableDatabase();
        long result = db.insert("reports", null, values);
        // SQLiteDatabase.insert returns -1 on failure, which gives a null URI; a row id such as 7
        // gives the content URI with /7 appended.
        if (result >= 0) {
            return ContentUris.withAppendedId(CallReportContract$Reports.CONTENT_URI, result);
        } else {
            return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database.getWritableDatabase();
        return db.delete("reports", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database.getWritableDatabase();
        return db.update("reports", values, selection, selectionArgs);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        int numOperations = operations.size();
        ContentProviderResult[] results = new ContentProviderResult[numOperations];

        SQLiteDatabase db = database.getWritableDatabase();

        // The helper hands back the same database object, so writes made by each operation's
        // callback into this provider join this transaction. An exception from any operation skips
        // setTransactionSuccessful, and endTransaction then rolls every write back.
        db.beginTransaction();
        try {
            for (int i = 0; i < numOperations; i++) {
                ContentProviderOperation operation = operations.get(i);
                // Passing the results array and the index lets an operation read values from
                // earlier results through back references.
                results[i] = operation.apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}

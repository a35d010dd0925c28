/*
 * Serves the errors table through the ContentProvider interface, handing projections, selections
 * and values straight to SQLite whatever the request URI is. Insert, update and delete broadcast a
 * change on the error log URI through notifyErrorsChanged whenever they alter at least one row, so
 * observers registered with the content resolver can refresh. applyBatch runs a list of operations
 * inside one transaction on the helper's shared database.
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

public class ErrorLogProvider extends ContentProvider {

    private ErrorLogDatabase database;

    @Override
    public boolean onCreate() {
        database = new ErrorLogDatabase(getContext());
        return false;
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("getType not supported.");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = database.getWritableDatabase();
        return db.query("errors", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = database.getWritableDatabase();
        long result = db.insert("errors", null, values);

        Uri resultUri = null;

        // A negative row id means the insert failed, so no change is broadcast and null is
        // returned.
        if (result >= 0) {
            notifyErrorsChanged();
            resultUri = ContentUris.withAppendedId(ErrorLogContract$Errors.CONTENT_URI, result);
        }
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database.getWritableDatabase();
        int result = db.delete("errors", selection, selectionArgs);

        // When no rows are affected, for example because the selection matches nothing, no
        // notification is sent.
        if (result > 0) {
            notifyErrorsChanged();
        }

        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database.getWritableDatabase();
        int result = db.update("errors", values, selection, selectionArgs);

        if (result > 0) {
            notifyErrorsChanged();
        }

        return result;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        int numOperations = operations.size();
        ContentProviderResult[] results = new ContentProviderResult[numOperations];

        SQLiteDatabase db = database.getWritableDatabase();

        // Operations call back into insert, update and delete on this provider, which reach the
        // same database object and so join this transaction. If one throws, the transaction is
        // never marked successful and endTransaction rolls back all writes.
        db.beginTransaction();
        try {
            for (int i = 0; i < numOperations; i++) {
                ContentProviderOperation operation = operations.get(i);
                results[i] = operation.apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    private void notifyErrorsChanged() {
        // Passing a null observer excludes no registered observer of the URI from the
        // notification.
        getContext().getContentResolver().notifyChange(ErrorLogContract$Errors.CONTENT_URI, null);
    }
}

package com.zenriro.sfcti.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;

/**
 * The device's phone: the call log provider (authority "call_log", a table in memory) that the
 * phone app writes each call into, and the phone-state and new-outgoing-call broadcasts the
 * telephony service sends during a call.
 */
public class HostCallLog extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the device's call log for the test. */
    public static void install() {
        Robolectric.setupContentProvider(HostCallLog.class, CallLog.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER,"
                + " duration INTEGER, date INTEGER, name TEXT)");
        return true;
    }

    /** The phone app logs a finished call: date in ms, duration in seconds, a CallLog.Calls type. */
    public static long add(String number, int type, long date, long durationSeconds, String name) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, durationSeconds);
        values.put(CallLog.Calls.CACHED_NAME, name);
        return ContentUris.parseId(Host.app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values));
    }

    /** The user deletes calls from the phone app's log, in one go. */
    public static void remove(long... ids) {
        StringBuilder in = new StringBuilder();
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        Host.app().getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id IN (" + in + ")", args);
    }

    /** The telephony service's PHONE_STATE broadcast; a number comes with every state. */
    public static void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        Host.app().sendBroadcast(intent);
    }

    /** The ordered NEW_OUTGOING_CALL broadcast, its result data holding the number dialled. */
    public static void outgoingCall(String number) {
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        Host.app().sendOrderedBroadcast(intent, null, null, null, 0, number, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), CallLog.Calls.CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("calls", null, values);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("calls", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("calls", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

package com.zenriro.sfcti.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zenriro.sfcti.android.api.RestException;
import com.zenriro.sfcti.android.provider.ErrorLogContract$Errors;
import com.zenriro.sfcti.android.ui.notification.AppErrorNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the error log through ErrorLogProvider, so its observers see every change. All writes
 * run one after another on a single background thread.
 */
public final class ErrorLogManager {

    private static final Logger logger = LoggerFactory.getLogger(ErrorLogManager.class.getSimpleName());
    private static final Uri ERRORS_URI = ErrorLogContract$Errors.CONTENT_URI;
    private static volatile ErrorLogManager instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ErrorLogManager(Context context) {
        this.context = context;
    }

    public static ErrorLogManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ErrorLogManager.class) {
                if (instance == null) {
                    instance = new ErrorLogManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Adds the error, or bumps the count of the row with the same error code and REST path, then
     * shows the app-error notification.
     */
    public void logRestException(final RestException e) {
        executor.execute(new Runnable() {
            public void run() {
                logger.debug("logRestException {}", e.getServerErrorCode());
                ContentResolver resolver = context.getContentResolver();
                List<String> args = new ArrayList<String>();
                String selection = matches("error_code", e.getServerErrorCode(), args) + " AND "
                        + matches("rest_path", e.getPath(), args);
                ContentValues values = new ContentValues();
                values.put("timestamp", System.currentTimeMillis());
                values.put("seen", 0);
                Cursor cursor = resolver.query(ERRORS_URI, new String[] {"_id", "error_count"},
                        selection, args.toArray(new String[args.size()]), null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        values.put("error_count", cursor.getInt(1) + 1);
                        resolver.update(ERRORS_URI, values, "_id=?", new String[] {cursor.getString(0)});
                    } else {
                        values.put("error_code", e.getServerErrorCode());
                        values.put("error_message", e.getServerErrorMessage());
                        values.put("rest_path", e.getPath());
                        values.put("error_count", 1);
                        resolver.insert(ERRORS_URI, values);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                AppErrorNotification.show(context);
            }
        });
    }

    public void scheduleMarkErrorsSeen() {
        executor.execute(new Runnable() {
            public void run() {
                ContentValues values = new ContentValues();
                values.put("seen", 1);
                context.getContentResolver().update(ERRORS_URI, values, "seen=?", new String[] {"0"});
            }
        });
    }

    public void scheduleClearErrors() {
        executor.execute(new Runnable() {
            public void run() {
                context.getContentResolver().delete(ERRORS_URI, null, null);
            }
        });
    }

    /**
     * Selection bound to value; a null value, which a bound argument cannot carry, is matched
     * with IS NULL.
     */
    private static String matches(String column, String value, List<String> args) {
        if (value == null) {
            return column + " IS NULL";
        }
        args.add(value);
        return column + "=?";
    }
}

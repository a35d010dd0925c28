/*
 * Logs the current user out in the background and then opens the login screen. onPreExecute shows
 * a blocking progress dialog, but only when an activity was given. doInBackground cancels the
 * alarms and reminder notifications of stored tasks, deletes the user's rows from the local
 * database in one transaction, and removes the Android account. onPostExecute dismisses the
 * dialog, starts LoginActivity and finishes the activity, if there is one.
 */
package com.zenriro.sfcti.android.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.service.AlarmTask;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.ui.activity.LoginActivity;
import com.zenriro.sfcti.android.ui.notification.TaskReminderNotification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final public class LogoutAsyncTask extends AsyncTask<Void, Void, Void> {

    private final Logger logger = LoggerFactory.getLogger(LogoutAsyncTask.class.getSimpleName());
    /**
     * Used for strings, for cancelling alarms and notifications, and for starting LoginActivity.
     * The activity, when not null, is used only for the dialog and is finished at the end.
     */
    private Context context;
    private Activity activity;
    private ProgressDialog progressDialog;

    public LogoutAsyncTask(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        logger.debug("onPreExecute");

        // A ProgressDialog needs an activity window, so with a null activity no dialog is shown
        // and onPostExecute has nothing to dismiss.
        if (activity != null) {
            logger.debug("onPreExecute with activity, building and showing progressdialog");
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(context.getString(R.string.login_activity_dialog_waiting_title));
            progressDialog.setMessage(context.getString(R.string.settings_fragment_logout_progressdialog_message));
            // Not cancelable, so the user cannot dismiss the dialog while rows are being deleted.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            logger.debug("onPreExecute without activity, do nothing");
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        logger.debug("doInBackground");
        try {

            final CurrentUser currentUser = CurrentUser.current();
            final SQLiteDatabase db = currentUser.getDatabase();
            // Query arguments are strings, so a user id of 42 becomes {"42"}, which is bound to
            // each "user_id = ?" clause below.
            final String[] userFilter = {String.valueOf(currentUser.getAccount().getUserId())};
            final long startTime = System.currentTimeMillis();

            // All deletes share one transaction: if any step throws before
            // setTransactionSuccessful, endTransaction rolls every delete back.
            db.beginTransaction();

            try {

                logger.debug("Cancelling tasks alarms");
                // Alarm ids are read before the tasks rows are deleted, because afterwards they
                // could no longer be found. The query matches every task that has an alarm id, not
                // only this user's tasks.
                final Cursor cursor =
                        db.query(
                                "tasks",
                                new String[]{
                                        "alarm_id"
                                },
                                "alarm_id IS NOT NULL ",
                                null, // selectionArgs
                                null, // groupBy
                                null, // having
                                null // orderBy
                        );
                int count = 0;
                try {
                    while (cursor.moveToNext()) {
                        // Get the task's alarm id
                        final int alarmId = cursor.getInt(cursor.getColumnIndexOrThrow("alarm_id"));

                        // Cancel any scheduled alarm for the task
                        AlarmTask.cancelTask(context, alarmId);
                        // Cancel any reminder notification for the task
                        TaskReminderNotification.cancel(context, alarmId);
                        count++;
                    }
                } finally {
                    // Closed in finally, so the cursor is released even when a cancel call throws.
                    cursor.close();
                }
                logger.debug("{} alarms cancelled", count);

                logger.debug("Deleting tasks table");
                final int tasksDeleted = db.delete(
                        "tasks",
                        "user_id = ?",
                        userFilter
                );
                logger.debug("{} tasks deleted", tasksDeleted);

                logger.debug("Deleting persons table");
                final int personsDeleted = db.delete(
                        "persons",
                        "user_id = ?",
                        userFilter
                );
                logger.debug("{} persons deleted", personsDeleted);

                logger.debug("Deleting accounts table");
                final int accountsDeleted = db.delete(
                        "accounts",
                        "user_id = ?",
                        userFilter
                );
                logger.debug("{} accounts deleted", accountsDeleted);

                logger.debug("Deleting properties table");
                final int propertiesDeleted = db.delete(
                        "properties",
                        "user_id = ?",
                        userFilter
                );
                logger.debug("{} properties deleted", propertiesDeleted);

                logger.debug("Deleting users table");
                // There is no where clause, so every row of users is removed, not only the current
                // user's.
                final int usersDeleted = db.delete(
                        "users",
                        null, // whereClause
                        null // whereArgs
                );
                logger.debug("{} users deleted", usersDeleted);

                db.setTransactionSuccessful();

            } finally {
                db.endTransaction();
            }
            // The elapsed time covers the alarm query, the cancelling and the deletes.
            final long time = System.currentTimeMillis() - startTime;
            logger.debug("Deleting took {}ms", time);

            logger.debug("Removing Android account");
            // This runs after the transaction has committed, so the local rows are already gone
            // when the account is removed.
            currentUser.getAccount().removeAccount();

            return null;
        } catch (final UserManager.NotAuthenticatedException e) {
            logger.debug("onCreateView NotAuthenticatedException {}", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        logger.debug("onPostExecute");

        // isShowing guards against dismissing a dialog that was never shown or has already gone.
        if (progressDialog != null && progressDialog.isShowing()) {
            logger.debug("onPostExecute dismissing dialog");
            progressDialog.dismiss();
        }

        final Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start the activity. Together with it, CLEAR_TASK
        // removes the existing back stack, so the user cannot navigate back into the logged-out
        // screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (activity != null) {
            activity.finish();
        }
    }
}

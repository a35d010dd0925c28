/*
 * Turns a tap on a logged-call notification into a launch of MainActivity that carries the call's
 * number, date, duration and type, plus a task id and contact id where they are known. onCreate
 * reads these values from the intent extras and picks one of three routes: a known task goes
 * straight through, a known contact leads to a choice among its open tasks, and a bare number is
 * first matched against stored contacts. A selection made in a dialog calls back into the same
 * routing methods. Cursors handed to a dialog are left open for it, and the finally blocks close
 * the rest.
 */
package com.zenriro.sfcti.android.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.data.model.v1.Person;
import com.zenriro.sfcti.android.data.model.v1.Task;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.sf.UserManager.NotAuthenticatedException;
import com.zenriro.sfcti.android.ui.dialogs.ContactSelectionDialog;
import com.zenriro.sfcti.android.ui.dialogs.ContactSelectionDialog.OnContactSelectionItemClickListener;
import com.zenriro.sfcti.android.ui.dialogs.TaskSelectionDialog;
import com.zenriro.sfcti.android.ui.dialogs.TaskSelectionDialog.OnTaskSelectionItemClickListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PostLogCallTransparentActivity is a transparent activity responsible for
 * displaying a dialog for the user to select the task that it will log a recent
 * call to.
 * 
 */
public class PostLogCallTransparentActivity extends FragmentActivity {
	private static final Logger logger = LoggerFactory
			.getLogger(PostLogCallTransparentActivity.class.getSimpleName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.debug("onCreate savedInstanceState={}", savedInstanceState);
		SfCTIApplication.trackEventToAnalytics("log_notif", "tap", getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transparent);

		CurrentUser currentUser;
		try {
			// A user who is not signed in gets no dialog, and the activity finishes without
			// starting anything.
			currentUser = UserManager.getInstance().getCurrentUser();
		} catch (NotAuthenticatedException e) {
			logger.debug("onCreate NotAuthenticatedException {}", e);
			finish();
			return;
		}

		Intent intent = getIntent();
		String phoneNumber = intent.getStringExtra("phoneNumber");
		// -1 is the default for a missing date, duration or call type, and it is forwarded
		// unchanged to MainActivity.
		long date = intent.getLongExtra("date", -1);
		long duration = intent.getLongExtra("duration", -1);
		long callType = intent.getLongExtra("call_type", -1);
		String taskId = intent.getStringExtra("task_id");
		String personId = intent.getStringExtra("person_id");

		// Routing priority is a known task first, then a known contact, then a lookup by number.
		// With none of the three, as on recreation once the extras are removed, nothing is
		// started and the activity finishes.
		if (taskId != null) {
			openTaskWithCallData(phoneNumber, date, duration, callType, taskId,
					personId);
		} else if (personId != null) {
			openTaskWithCallDataRegardingContact(currentUser.getDatabase(),
					phoneNumber, date, duration, callType, personId);
		} else if (phoneNumber != null) {
			searchContactAndTaskByPhoneNumber(currentUser.getDatabase(),
					phoneNumber, date, duration, callType);
		} else {
			logger.debug("onCreate call without task, contact and phone number related");
			finish();
		}

		// This runs on every route, including after finish(), and it changes only this activity's
		// intent. MainActivity gets its own new Intent with copied values, so removing the extras
		// here does not affect it.
		logger.debug("onCreate removing extras!");
		intent.removeExtra("phoneNumber");
		intent.removeExtra("date");
		intent.removeExtra("duration");
		intent.removeExtra("call_type");
		intent.removeExtra("task_id");
		intent.removeExtra("person_id");
	}

	/**
	 * Puts all six values on a new MainActivity intent, null ids included, and then finishes so
	 * that the transparent activity leaves nothing on screen.
	 */
	private void openTaskWithCallData(String phoneNumber, long date,
			long duration, long callType, String taskId, String personId) {
		logger.debug("openTaskWithCallData {} {} {} {} {} {}", phoneNumber,
				date, duration, callType, taskId, personId);

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("phoneNumber", phoneNumber);
		intent.putExtra("duration", duration);
		intent.putExtra("call_type", callType);
		intent.putExtra("date", date);
		intent.putExtra("task_id", taskId);
		intent.putExtra("person_id", personId);
		startActivity(intent);
		finish();
	}

	private void openTaskWithCallDataRegardingContact(
			final SQLiteDatabase database, final String phoneNumber,
			final long date, final long duration, final long callType, final String personId) {
		logger.debug("openTaskWithCallDataRegardingContact {} {} {} {} {}",
				phoneNumber, date, duration, callType, personId);

		Cursor openTasks = Task.findOpen(database, personId);
		try {
			// With one or more open tasks the user picks one. With zero, MainActivity opens with
			// no task id but keeps the contact id.
			if (openTasks.getCount() > 0) {
				logger.debug("openTaskWithCallDataRegardingContact existing opened tasks");
				TaskSelectionDialog taskDialog = new TaskSelectionDialog(
						openTasks);
				taskDialog.show(getSupportFragmentManager(), null);
				taskDialog
						.setItemClickListener(new OnTaskSelectionItemClickListener() {
							@Override
							public void onTaskSelected(String selectedTaskId) {
								// The picked task id takes the place of a null task id, and the
								// contact id stays the one passed in.
								openTaskWithCallData(phoneNumber, date,
										duration, callType, selectedTaskId,
										personId);
							}
						});
				// the dialog now owns the cursor, so it must not be closed here
				openTasks = null;
			} else {
				logger.debug("openTaskWithCallDataRegardingContact no opened tasks for contact");
				openTaskWithCallData(phoneNumber, date, duration, callType,
						null, personId);
			}
		} catch (Exception e) {
			// Any failure ends the activity without starting MainActivity.
			logger.debug("openTaskWithCallDataRegardingContact Exception {}",
					e.toString());
			finish();
		} finally {
			logger.debug("openTaskWithCallDataRegardingContact finally");
			// openTasks is null here when a dialog took the cursor, so only a cursor this method
			// still owns gets closed.
			if (openTasks != null && !openTasks.isClosed()) {
				openTasks.close();
			}
		}
	}

	private void searchContactAndTaskByPhoneNumber(
			final SQLiteDatabase database, final String phoneNumber,
			final long date, final long duration, final long callType) {
		logger.debug("searchContactAndTaskByPhoneNumber {} {} {} {}",
				phoneNumber, date, duration, callType);

		Cursor contacts = Person.findByPhoneNumbers(database, phoneNumber,
				phoneNumber, phoneNumber, phoneNumber, phoneNumber);
		try {
			// A null cursor is handled the same as no match: MainActivity opens with the number
			// only.
			if (contacts != null) {
				if (contacts.getCount() > 0) {
					// Two or more matches ask the user to pick a contact, exactly one match is
					// used directly, and zero matches skip the contact entirely.
					if (contacts.getCount() > 1) {
						logger.debug("searchContactAndTaskByPhoneNumber more than one matching contact");
						ContactSelectionDialog contactDialog = new ContactSelectionDialog(
								contacts);
						contactDialog.show(getSupportFragmentManager(), null);
						contactDialog
								.setListener(new OnContactSelectionItemClickListener() {
									@Override
									public void onContactSelected(
											String personId) {
										// A null selection means no contact was picked, so both
										// ids are sent as null.
										if (personId == null) {
											openTaskWithCallData(phoneNumber,
													date, duration, callType,
													null, null);
										} else {
											// A picked contact goes through the open-task step,
											// which may show a second dialog for choosing a task.
											openTaskWithCallDataRegardingContact(
													database, phoneNumber,
													date, duration, callType,
													personId);
										}
									}
								});
						// the dialog now owns the cursor, so it must not be closed here
						contacts = null;
					} else {
						logger.debug("searchContactAndTaskByPhoneNumber only one matching contact");
						// A new cursor is positioned before its first row, so it must be moved
						// before the _id column can be read.
						contacts.moveToFirst();
						// The contacts cursor stays open during this nested call and is closed by
						// this method's finally block afterwards.
						openTaskWithCallDataRegardingContact(database,
								phoneNumber,
								date,
								duration,
								callType,
								contacts.getString(contacts
										.getColumnIndex("_id")));
					}
				} else {
					logger.debug("searchContactAndTaskByPhoneNumber no contacts by phone number");
					openTaskWithCallData(phoneNumber, date, duration, callType,
							null, null);
				}
			} else {
				logger.debug("searchContactAndTaskByPhoneNumber cursor null");
				openTaskWithCallData(phoneNumber, date, duration, callType,
						null, null);
			}
		} catch (Exception e) {
			logger.debug(
					"searchContactAndTaskByPhoneNumber Exception {}",
					e.toString());
			finish();
		} finally {
			logger.debug("searchContactAndTaskByPhoneNumber finally");
			if (contacts != null && !contacts.isClosed()) {
				contacts.close();
			}
		}
	}

}

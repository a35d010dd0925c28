/*
 * Handles the call action of a task reminder notification. It loads the task named in the extras,
 * builds the phone list of the task's contact, and shows an SMS-or-call dialog in call mode. The
 * activity finishes when that dialog is dismissed. A task without a contact, or a contact without
 * phone numbers, produces a toast and an immediate finish. Once signed in, every route then
 * cancels the reminder notification whose id came in the extras.
 */
package com.zenriro.sfcti.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zenriro.sfcti.android.R;
import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.data.model.v1.PhoneList;
import com.zenriro.sfcti.android.data.model.v1.Task;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.sf.UserManager.NotAuthenticatedException;
import com.zenriro.sfcti.android.ubersync.UserContext;
import com.zenriro.sfcti.android.ui.dialogs.SMSCallDialogFragment;
import com.zenriro.sfcti.android.ui.dialogs.SMSCallDialogFragment.SMSorCallMode;
import com.zenriro.sfcti.android.ui.notification.TaskReminderNotification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PostReminderTransparentActivity is a transparent activity responsible for
 * displaying a dialog for calling the contact of a reminded task.
 * 
 */
public class PostReminderTransparentActivity extends FragmentActivity {
	static final Logger logger = LoggerFactory.getLogger(PostReminderTransparentActivity.class.getSimpleName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.debug("onCreate savedInstanceState={}", savedInstanceState);
		SfCTIApplication.trackEventToAnalytics("rem_notif", "call", getApplicationContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transparent);

		Intent intent = this.getIntent();
		String taskId = intent.getStringExtra("call_task_id");
		// 0 stands for "no notification id sent", and it is tested against that value at the end
		// of onCreate.
		int notificationId = intent.getIntExtra("call_reminder_id", 0);

		CurrentUser currentUser;
		UserContext userContext;
		try {
			currentUser = UserManager.getInstance().getCurrentUser();
			// The task model needs this context, which is built from the signed-in account and its
			// database user id.
			userContext = new UserContext(currentUser.getAccount().getDbUserId(), currentUser.getAccount(), this);
		} catch (NotAuthenticatedException e) {
			logger.debug("onCreate NotAuthenticatedException {}", e);
			finish();
			return;
		}

		Task task = new Task(userContext);
		task.loadFromDatabase(currentUser.getDatabase(), taskId);

		// Both the contact object and its id must be present before any phone list is built.
		boolean show = task.getWho() != null && task.getWhoId() != null;
		if (show) {
			PhoneList phones = task.getWho().buildPhoneList(
					this.getApplicationContext());

			if (phones.isEmpty()) {
				Toast.makeText(
						this,
						this.getString(R.string.task_grid_fragment_toast_no_phone),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// A recreated activity gets its dialog back from the fragment manager; only the
				// listener is set on it again.
				SMSCallDialogFragment restored = (SMSCallDialogFragment) getSupportFragmentManager().findFragmentByTag("call_dialog");
				// Only a new dialog receives the phone list, task id and contact id. A restored
				// dialog keeps the values it was created with.
				SMSCallDialogFragment smsOrCallDialog = restored != null ? restored : SMSCallDialogFragment
						.newInstance(phones, task.getId(), task.getWho().getId(),
								SMSorCallMode.Call);
				smsOrCallDialog
						.setDismissListener(new SMSCallDialogFragment.OnDialogDismissListener() {
							@Override
							public void onDialogDismiss() {
								logger.debug("onDialogDismiss finishes activity");
								// The check stops finish() from being called a second time if the
								// activity is already closing.
								if (!isFinishing()) {
									finish();
								}
							}
						});
				// The tag used here is the one the lookup above searches for, so a later
				// recreation finds this dialog.
				if (restored == null)
					smsOrCallDialog.show(getSupportFragmentManager(), "call_dialog");
			}
		} else {
			Toast.makeText(
					this,
					this.getString(R.string.task_grid_fragment_toast_no_valid_contact),
					Toast.LENGTH_SHORT).show();
			finish();
		}

		// finish() does not return from onCreate, so this cancel also runs after the toast routes.
		// It is skipped only when the user is not signed in.
		if (notificationId != 0) {
			TaskReminderNotification.cancel(getApplicationContext(),
					notificationId);
		}
	}
}

/*
 * Runs the app's server calls as numbered background tasks. Public methods pack parameters into a
 * Bundle and schedule them on a TaskExecutor, which later calls runTask on this singleton to
 * dispatch by task id. Device registration either registers a new phone or updates the known one,
 * then broadcasts a result through LocalBroadcastManager; its failures reach the same broadcast
 * action through the three error handlers wired in the constructor. Call reporting walks the
 * CallManager's calls, creates or updates the server record for each, drops finished ones, and
 * reschedules itself while any call is still ongoing.
 */
package com.zenriro.sfcti.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.api.DeviceInfo;
import com.zenriro.sfcti.android.api.RestApi;
import com.zenriro.sfcti.android.api.RestException;
import com.zenriro.sfcti.android.call.Call;
import com.zenriro.sfcti.android.call.CallManager;
import com.zenriro.sfcti.android.exception.InvalidDeviceIdException;
import com.zenriro.sfcti.android.sf.CurrentUser;
import com.zenriro.sfcti.android.sf.PhoneManager;
import com.zenriro.sfcti.android.sf.SalesforceClient;
import com.zenriro.sfcti.android.sf.UserManager;
import com.zenriro.sfcti.android.utils.JsonUtils;

import java.io.IOException;

import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST Service API calls executed in background thread
 *
 */
public final class RestService implements TaskExecutor$BackgroundCallback {

	/**
	 * Task ids serve as the keys of TaskExecutor's state table and as the cases switched on in
	 * runTask and the error handlers, so each must stay distinct.
	 */
	static final int TASK_REPORT_DEVICE_INFO = 1000;
	static final int TASK_LOGOUT = 1001;
	static final int TASK_REPORT_CALLS = 1003;
	static final int TASK_REPORT_CMD = 1010;

	/**
	 * Action of every registration broadcast, success or failure; EXTRA_RESULT holds one of the
	 * RESULT_ codes below.
	 */
	private static final String ACTION_DEVICE_REGISTERED = "com.zenriro.sfcti.android.service.RestService.ACTION_DEVICE_REGISTERED";
	private static final String EXTRA_RESULT = "extra_result";
	private static final String EXTRA_CONFLICT_NAME = "extra_conflict_name";
	private static final String EXTRA_ERROR_CODE = "extra_error_code";
	private static final String EXTRA_ERROR_MSG = "extra_error_msg";

	private static final int RESULT_OK = 1;
	private static final int RESULT_CONFLICT = 2;
	private static final int RESULT_NOT_FOUND = 3;
	private static final int RESULT_ERROR = 4;
	private static final int RESULT_COMMUNICATION_ERROR = 5;

	/**
	 * Server error code that marks a conflict with phones already registered; the conflicting
	 * phone's name is read from the error field PHONE_NAME.
	 */
	private static final String TOO_MANY_PHONES = "TOO_MANY_PHONES";
	private static final String PHONE_NAME = "phoneName";

	final static Logger logger = LoggerFactory.getLogger(RestService.class.getSimpleName());

	/**
	 * Created lazily by getInstance and never reset, so it lives as long as the class stays
	 * loaded.
	 */
	private static RestService instance = null;

	private final Context context;

	private final RestApi restApi;

	private final CallManager callManager;

	private final TaskExecutor taskExecutor;

	/** Get the singleton RestService instance */
	public static synchronized RestService getInstance(Context context) {
		if (instance == null) {
			// Stores the application context, so the singleton does not keep the activity or
			// service context passed by the first caller.
			instance = new RestService(context.getApplicationContext());
		}
		return instance;
	}

	private RestService(Context context) {
		this.context = context;
		this.restApi = RestApi.getInstance();
		this.callManager = CallManager.getInstance(context);

		// Handlers are set before any task can be scheduled, so every failure of this service's
		// tasks goes through them rather than the executor's give-up default.
		taskExecutor = new TaskExecutor(this);
		taskExecutor.setRestApiErrorHandler(new RestService$ServiceRestErrorHandler(context));
		taskExecutor.setNetworkErrorHandler(new RestService$ServiceNetworkErrorHandler(context));
		taskExecutor.setGenericErrorHandler(new RestService$ServiceGenericErrorHandler(context));
	}

	/** Schedule device info report to server, which is also device registration */
	public void registerDevice(boolean fromUi, boolean forced) {
		Bundle extras = new Bundle();
		extras.putBoolean("forced", forced);
		extras.putBoolean("fromUi", fromUi);
		// Priority 1, no delay, with wake lock; fromUi shortens network retries in
		// ServiceNetworkErrorHandler and forced is passed on to registerPhone.
		taskExecutor.scheduleTaskWithWakeLock(context, TASK_REPORT_DEVICE_INFO, extras, true);
	}

	/** Schedule report calls to server immediately */
	public void scheduleReportCalls() {
		scheduleReportCallsDelayed(0);
	}

	/** Schedule report calls to server after delay */
	public void scheduleReportCallsDelayed(long delay) {
		taskExecutor.scheduleTaskWithDelayAndWakeLock(context, TASK_REPORT_CALLS, null, delay, true);
	}

	/** Schedule droppable report calls to server after delay */
	public void scheduleDroppableReportCalls(long delay) {
		// Same task as scheduleReportCallsDelayed but tagged with the "drop" schedule type;
		// handleReportCalls uses it for its periodic follow-up reports.
		taskExecutor.scheduleTaskTyped(context, TASK_REPORT_CALLS, null, delay, true, "drop");
	}

	public void reportCallStatus(String id, String status) {
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("status", status);
		// Priority 3, no wake lock, no delay, and a null schedule type, which TaskHelper reads
		// back as "default".
		taskExecutor.scheduleTask(context, TASK_REPORT_CMD, b, 3, false, 0, null);
	}


	/**
	 * Called by TaskExecutor for each scheduled task. Exceptions propagate so the executor can
	 * pick the REST, network or generic handler; unknown ids are only logged and count as success.
	 */
	@Override
	public void runTask(int taskId, Bundle extras) throws InvalidDeviceIdException, UserManager.NotAuthenticatedException, IOException {
		switch (taskId) {
		case TASK_REPORT_DEVICE_INFO:
			handleReportDeviceInfo(extras);
			break;
		case TASK_LOGOUT:
			handleLogout(extras);
			break;
		case TASK_REPORT_CALLS:
			handleReportCalls();
			break;
		case TASK_REPORT_CMD:
			handleReportStatus(extras);
			break;
		default:
			logger.debug("Unknown task id: {}", taskId);
		}
	}

	private void handleReportStatus(Bundle extras) throws UserManager.NotAuthenticatedException, IOException {
		logger.debug("handleReportCmd");
		String id = extras.getString("id");
		String status = extras.getString("status");
		// The id and status come from reportCallStatus; any exception propagates to TaskExecutor,
		// and RestService's handlers have no special case for this task.
		SalesforceClient client = createSalesforceClient(CurrentUser.current());
		restApi.reportCommand(client, id, status);
	}

	private void handleLogout(Bundle extras) {
		logger.debug("handleLogout");
	}

	private void handleReportDeviceInfo(Bundle extras) throws UserManager.NotAuthenticatedException, IOException {
		logger.debug("handleReportDeviceInfo");
		CurrentUser currentUser = CurrentUser.current();

		SalesforceClient client = createSalesforceClient(currentUser);
		String deviceId = currentUser.getPhoneId();
		// With no phone id, the phone is registered anew, forced when the user keeps this device
		// over another one, and the account keeps the id the org gives it.
		DeviceInfo deviceInfo = PhoneManager.getDeviceInfo(context);
		if (deviceId == null) {
			Map<String, Object> phone = restApi.registerPhone(client, deviceInfo, extras.getBoolean("forced"));
			currentUser.getAccount().setPhoneId(JsonUtils.getString(phone, "id"));
			logger.debug("Device registered");
		} else {
			restApi.updateDeviceInfo(client, deviceId, deviceInfo);
			logger.debug("Device updated");
		}

		// Success is broadcast only after the server call returned; a failure skips this and is
		// broadcast by the error handlers under the same action.
		Intent intent = new Intent(ACTION_DEVICE_REGISTERED);
		// setPackage limits the intent to this app's own package.
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_RESULT, RESULT_OK);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	private void handleReportCalls() throws RestException, InvalidDeviceIdException, UserManager.NotAuthenticatedException {
		logger.debug("handleReportCalls");
		CurrentUser currentUser = CurrentUser.current();

		Call[] calls = callManager.getCalls();
		// Ongoing state is taken before any call is removed, so a call that was running at the
		// start keeps the follow-up report scheduled.
		boolean hasOngoing = false;
		for (Call call : calls) {
			hasOngoing |= !call.isFinished();
		}

		boolean hasError = false;
		for (Call call : calls) {
			try {
				// A call that already has a server id is updated whether finished or not; one
				// without an id is created only while it is still ongoing, so a call that ends
				// before it was ever reported is removed without being sent.
				if (call.hasTaskId()) {
					reportEndedCall(call, currentUser);
				} else {
					if (!call.isFinished()) {
						reportOngoingCall(call, currentUser);
					}
				}

				// Removal comes only after the report succeeded; an exception above skips it, so
				// the call stays for the next run.
				if (call.isFinished()) {
					callManager.removeCall(call.getId());
				}
			} catch (RestException e) {
				SfCTIApplication.reportError(e);
				throw e;
			} catch (IOException e) {
				SfCTIApplication.reportError(e);
				logger.debug(e.toString());
				hasError = true;
			}
		}

		// Example: one finished call and one ongoing call; the finished one is updated and
		// removed, and the next report runs in 60000 ms, or in 30000 ms if any call hit a network
		// error.
		if (hasOngoing) {
			scheduleDroppableReportCalls(hasError ? 30000 : 60000);
		}

		callManager.logState();
	}

	/**
	 * Creates the server record for a call; the returned id is saved as the call's task id, so
	 * later runs take the update path in handleReportCalls.
	 */
	private void reportOngoingCall(Call call, CurrentUser currentUser) throws InvalidDeviceIdException, IOException {
		SalesforceClient client = createSalesforceClient(currentUser);
		String deviceId = currentUser.getPhoneId();
		// Without a registered phone id the call cannot be attached; handleReportCalls does not
		// catch this exception, so it ends that run.
		if (deviceId == null) {
			throw new InvalidDeviceIdException();
		}
		Map<String, Object> newCall = restApi.reportNewOngoingCall(client, deviceId, call);
		String taskId = JsonUtils.getString(newCall, "id");
		logger.debug("New ongoing call id: {}", taskId);
		callManager.setCallTaskId(call.getId(), taskId);
	}

	private void reportEndedCall(Call call, CurrentUser currentUser) throws IOException {
		SalesforceClient client = createSalesforceClient(currentUser);
		restApi.updateOngoingCall(client, call);
	}

        private SalesforceClient createSalesforceClient(CurrentUser currentUser) {
                return restApi.createClient(currentUser);
        }

        /**
         * Builds the failure counterpart of the success broadcast: TOO_MANY_PHONES gives
         * RESULT_CONFLICT with the conflicting phone name, HTTP 404 gives RESULT_NOT_FOUND, other
         * REST errors give RESULT_ERROR, and any non-REST exception gives
         * RESULT_COMMUNICATION_ERROR.
         */
        static void broadcastDeviceRegisterError(Context context, Exception e) {
		logger.debug("handleDeviceRegisterError");
		Intent intent = new Intent(ACTION_DEVICE_REGISTERED);
		intent.setPackage(context.getPackageName());

		if (e instanceof RestException) {
			RestException restException = (RestException) e;
			String errorCode = restException.getServerErrorCode();
			if (TOO_MANY_PHONES.equals(errorCode)) {
				String conflictName = restException.getErrorField(PHONE_NAME);
				intent.putExtra(EXTRA_RESULT, RESULT_CONFLICT);
				intent.putExtra(EXTRA_CONFLICT_NAME, conflictName);
			} else if (restException.getStatusCode() == 404) {
				intent.putExtra(EXTRA_RESULT, RESULT_NOT_FOUND);
			} else {
				intent.putExtra(EXTRA_RESULT, RESULT_ERROR);
			}
			// Server code and message are attached for every REST error, the conflict and
			// not-found cases included.
			intent.putExtra(EXTRA_ERROR_CODE, restException.getServerErrorCode());
			intent.putExtra(EXTRA_ERROR_MSG, restException.getServerErrorMessage());
		} else {
			intent.putExtra(EXTRA_RESULT, RESULT_COMMUNICATION_ERROR);
		}

		logger.debug("Broadcast device register error {}", intent);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}

/*
 * Schedules background tasks and runs them with error handling. Each schedule call marks the task
 * pending, writes its id, delay and this executor as result receiver (and in scheduleTask also
 * priority, wake-lock flag and schedule type) into the extras, and hands them to TaskService. When
 * a result arrives, onReceiveResult treats the result code as the task id, runs the task through
 * the BackgroundCallback, and passes any exception, by type, to the REST, network or generic
 * handler, which decides whether the task is retried. Per-task error counts travel in the extras,
 * and a state table records each task as pending, running or idle.
 */
package com.zenriro.sfcti.android.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.SparseIntArray;

import com.zenriro.sfcti.android.SfCTIApplication;
import com.zenriro.sfcti.android.api.RestException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Background task scheduler and executor using android stock service API
 * 
 *
 */
public class TaskExecutor extends ResultReceiver {

	final static Logger logger = LoggerFactory.getLogger(TaskExecutor.class.getSimpleName());

	private static final int TASK_STATE_IDLE = 1;
	private static final int TASK_STATE_PENDING = 2;
	private static final int TASK_STATE_RUNNING = 3;

	private static final long[] retryDelays = new long[] { 1000, 3000, 5000 };
	private final TaskExecutor$BackgroundCallback backgroundCallback;

	private TaskExecutor$RestApiErrorHandler restApiErrorHandler;
	private TaskExecutor$NetworkErrorHandler networkErrorHandler;
	private TaskExecutor$GenericErrorHandler genericErrorHandler;

	/**
	 * Latest state per task id, written under its own lock because scheduling and result delivery
	 * may run on different threads.
	 */
	private final SparseIntArray taskStatuses = new SparseIntArray();

	/**
	 * The handler chooses the thread for onReceiveResult; with null, ResultReceiver runs it on the
	 * thread that sends the result.
	 */
	public TaskExecutor(TaskExecutor$BackgroundCallback backgroundCallback, Handler handler) {
		super(handler);
		this.backgroundCallback = backgroundCallback;
	}

	public TaskExecutor(TaskExecutor$BackgroundCallback backgroundCallback) {
		this(backgroundCallback, null);
	}

	public void setRestApiErrorHandler(TaskExecutor$RestApiErrorHandler restApiErrorHandler) {
		this.restApiErrorHandler = restApiErrorHandler;
	}

	public void setNetworkErrorHandler(TaskExecutor$NetworkErrorHandler networkErrorHandler) {
		this.networkErrorHandler = networkErrorHandler;
	}

	public void setGenericErrorHandler(TaskExecutor$GenericErrorHandler genericErrorHandler) {
		this.genericErrorHandler = genericErrorHandler;
	}

	/**
	 * RetryErrorHandler uses this for retries. It writes only the id, delay and receiver, so
	 * priority, wake lock and schedule type keep whatever the extras already hold; extras must not
	 * be null here.
	 */
	public void scheduleTaskWithDelay(Context context, int taskId, Bundle extras, long delayMillis) {
		setTaskState(taskId, TASK_STATE_PENDING);
		TaskHelper.setTaskId(extras, taskId);
		TaskHelper.setDelay(extras, delayMillis);
		TaskHelper.setResultReceiver(extras, this);
		TaskService.start(context, extras);
	}

	/**
	 * A null extras bundle is replaced with a new one, so callers such as the call-report
	 * scheduling can pass null.
	 */
	public void scheduleTask(Context context, int taskId, Bundle extras, int priority, boolean wakeLock, long delayMillis, String scheduleType) {
		setTaskState(taskId, TASK_STATE_PENDING);
		if (extras == null)
			extras = new Bundle();
		TaskHelper.setTaskId(extras, taskId);
		TaskHelper.setPriority(extras, priority);
		TaskHelper.setWakeLock(extras, wakeLock);
		TaskHelper.setDelay(extras, delayMillis);
		TaskHelper.setScheduleType(extras, scheduleType);
		TaskHelper.setResultReceiver(extras, this);
		TaskService.start(context, extras);
	}

	/**
	 * Convenience forms: the wake-lock and typed variants use priority 1 and the prioritized ones
	 * priority 2; the other values pass through unchanged.
	 */
	public void scheduleTaskWithWakeLock(Context context, int taskId, Bundle extras, boolean wakeLock){
		scheduleTask(context, taskId, extras, 1, wakeLock, 0, null);
	}

	public void scheduleTaskWithDelayAndWakeLock(Context context, int taskId, Bundle extras, long delayMillis, boolean wakeLock){
		scheduleTask(context, taskId, extras, 1, wakeLock, delayMillis, null);
	}

	public void scheduleTaskTyped(Context context, int taskId, Bundle extras, long delayMillis, boolean wakeLock, String scheduleType){
		scheduleTask(context, taskId, extras, 1, wakeLock, delayMillis, scheduleType);
	}

	public void scheduleTaskWithPriority(Context context, int taskId, Bundle extras){
		setTaskState(taskId, TASK_STATE_PENDING);
		scheduleTask(context, taskId, extras, 2, false, 0, null);
	}

	public void scheduleTaskPrioritizedDelay(Context context, int taskId, Bundle extras, long delayMillis){
		setTaskState(taskId, TASK_STATE_PENDING);
		scheduleTask(context, taskId, extras, 2, false, delayMillis, null);
	}

	public void scheduleTaskPrioritizedDelayWakeLock(Context context, int taskId, Bundle extras, long delayMillis, boolean wakeLock){
		setTaskState(taskId, TASK_STATE_PENDING);
		scheduleTask(context, taskId, extras, 2, wakeLock, delayMillis, null);
	}


	private void setTaskState(int taskId, int state) {
		synchronized (taskStatuses) {
			taskStatuses.put(taskId, state);
		}
	}

	/**
	 * The result code is the task id. The state goes to running, then back to idle in finally
	 * whatever happens, and anything escaping executeTask is reported rather than thrown back to
	 * the sender.
	 */
	@Override
	protected void onReceiveResult(int taskId, Bundle extras) {

		try {
			setTaskState(taskId, TASK_STATE_RUNNING);
			executeTask(taskId, extras);
		} catch (Throwable e) {
			SfCTIApplication.reportError(e);
			logger.debug(e.toString());
		} finally {
			setTaskState(taskId, TASK_STATE_IDLE);
		}
	}

	/**
	 * Exceptions are matched from narrow to broad: RestException first, then other IOExceptions,
	 * then any other Exception, each reaching its own handler.
	 */
	private void executeTask(final int taskId, final Bundle extras) {

		try {
			setTaskState(taskId, TASK_STATE_RUNNING);
			backgroundCallback.runTask(taskId, extras);
		} catch (RestException e) {
			handleRestError(e, taskId, extras);
		} catch (IOException e) {
			handleNetworkError(e, taskId, extras);
		} catch (Exception e) {
			handleGenericError(e, taskId, extras);
		}catch (Throwable e) {
			logger.debug(e.toString());
		}
	}

	/**
	 * Counts the failure in the extras before calling the handler, so the first REST error arrives
	 * as 1. With no handler set, or when the handler returns false, the error is reported and the
	 * task is dropped; a true result only suppresses that report and leaves any retry to the
	 * handler.
	 */
	private void handleRestError(RestException e, int taskId, Bundle extras) {
		logger.debug("API execution error: {} {}", e, e);
		boolean retry;
		TaskHelper.incrementRestErrorCount(extras);

		if (restApiErrorHandler != null) {
			retry = restApiErrorHandler.onRestError(e, TaskHelper.getRestErrorCount(extras), this, taskId, extras);
		} else {
			retry = false;
		}
		if (!retry) {
			SfCTIApplication.reportError(e);
			logger.debug("Fatal error. Give up executing task {} {}", taskId, extras);
			logger.debug(e.toString());
		}
	}

	/**
	 * Same flow as handleRestError with the network counter; RetryErrorHandler relies on this
	 * count to stop after maxRetries.
	 */
	private void handleNetworkError(IOException e, int taskId, Bundle extras) {
		logger.debug("Network execution error: {} {}", e, e);
		boolean retry;

                TaskHelper.incrementNetworkErrorCount(extras);

		if (networkErrorHandler != null) {
			retry = networkErrorHandler.onNetworkError(e, TaskHelper.getNetworkErrorCount(extras), this, taskId, extras);
		} else {
			retry = false;
		}
		if (!retry) {
			SfCTIApplication.reportError(e);
			logger.debug("Fatal error. Give up executing task {} {}", taskId, extras);
			logger.debug(e.toString());
		}
	}

	/**
	 * Same flow with the generic counter; RestService's generic handler always returns false, so
	 * these failures are reported every time.
	 */
	private void handleGenericError(Exception e, int taskId, Bundle extras) {
		logger.debug("Generic execution error: {}", e);

		boolean retry;
		TaskHelper.incrementGenericErrorCount(extras);

		if (genericErrorHandler != null) {
			retry = genericErrorHandler.onGenericError(e, TaskHelper.getGenericErrorCount(extras), this, taskId, extras);
		} else {
			retry = false;
		}
		if (!retry) {
			SfCTIApplication.reportError(e);
			logger.debug("Fatal error. Give up executing task {} {}", taskId, extras);
			logger.debug(e.toString());
		}
	}
}

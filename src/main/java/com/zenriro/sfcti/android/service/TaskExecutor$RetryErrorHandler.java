/*
 * Default network retry policy. While the task's network error count is at most maxRetries, it
 * reschedules the same task with the same extras after a fixed delay and tells the executor not to
 * give up.
 */
package com.zenriro.sfcti.android.service;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class TaskExecutor$RetryErrorHandler implements TaskExecutor$NetworkErrorHandler {

	private final Context context;
	private final long retryDelay;
	private final int maxRetries;

	public TaskExecutor$RetryErrorHandler(Context context) {
		// Defaults are three retries 1500 ms apart, so errors 1 to 3 reschedule and the fourth
		// gives up.
		this(context, 3, 1500);
	}

	public TaskExecutor$RetryErrorHandler(Context context, int maxRetries, long retryDelay) {
		this.context = context.getApplicationContext();
		this.retryDelay = retryDelay;
		this.maxRetries = maxRetries;
	}

	/**
	 * @return true if retry
	 */
	@Override
	public boolean onNetworkError(IOException e, int errorCount, TaskExecutor executor, int taskId, Bundle extras) {
		TaskExecutor.logger.debug("RetryErrorHandler onError {} {} {} {} {}", e, errorCount, executor, taskId, extras);
		boolean retry;

		if (errorCount <= maxRetries) {
			retry = true;
			// Rescheduling with these extras keeps the error count stored in them, so the next
			// failure of this task is counted higher.
			executor.scheduleTaskWithDelay(context, taskId, extras, retryDelay);
		} else {
			retry = false;
		}

		return retry;
	}

	/**
	 * Lets subclasses broadcast or schedule with the application context saved here.
	 */
	protected Context getContext() {
		return context;
	}
}

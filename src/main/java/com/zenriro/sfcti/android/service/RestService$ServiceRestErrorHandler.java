/*
 * Handles REST API failures of RestService tasks by never retrying them. For device-info reports
 * it broadcasts the registration error, so conflict, not-found and other server errors reach
 * listeners.
 */
package com.zenriro.sfcti.android.service;

import android.content.Context;
import android.os.Bundle;

import com.zenriro.sfcti.android.api.RestException;

class RestService$ServiceRestErrorHandler implements TaskExecutor$RestApiErrorHandler {

	private final Context context;

	public RestService$ServiceRestErrorHandler(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public boolean onRestError(RestException e, int restErrorCount, TaskExecutor executor, int taskId, Bundle extras) {
		RestService.logger.debug("ServiceRestErrorHandler onError {} {} {} {} {}", e, restErrorCount, executor, taskId, extras);
		// Fixed at false, so TaskExecutor always reports the exception and drops the task.
		final boolean retry = false;

		switch (taskId) {
		case RestService.TASK_REPORT_DEVICE_INFO:
			RestService.broadcastDeviceRegisterError(context, e);
			break;
		}

		return retry;
	}
}

/*
 * Handles task failures other than REST and network errors for RestService's executor. It never
 * asks for a retry, and for the device-info task it broadcasts a registration error, which maps
 * any non-REST exception to a communication-error result.
 */
package com.zenriro.sfcti.android.service;

import android.content.Context;
import android.os.Bundle;

class RestService$ServiceGenericErrorHandler implements TaskExecutor$GenericErrorHandler {

	private final Context context;

	public RestService$ServiceGenericErrorHandler(Context context) {
		this.context = context;
	}

	@Override
	public boolean onGenericError(Exception e, int totalErrorCount, TaskExecutor executor, int taskId, Bundle extras) {
		RestService.logger.debug("ServiceGenericErrorHandler onError {} {} {} {} {}", e, totalErrorCount, executor, taskId, extras);

		if (taskId == RestService.TASK_REPORT_DEVICE_INFO) {
			RestService.broadcastDeviceRegisterError(context, e);
		}

		// Returning false makes TaskExecutor report the exception and give up on the task.
		return false;
	}
}

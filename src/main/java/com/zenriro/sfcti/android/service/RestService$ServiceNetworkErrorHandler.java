/*
 * Adapts the default retry policy (up to three retries, 1500 ms apart) for RestService network
 * failures. It caps retries of a device registration started from the UI, and broadcasts a
 * registration error once that task stops retrying.
 */
package com.zenriro.sfcti.android.service;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

class RestService$ServiceNetworkErrorHandler extends TaskExecutor$RetryErrorHandler {

	public RestService$ServiceNetworkErrorHandler(Context context) {
		super(context);
	}

	@Override
	public boolean onNetworkError(IOException e, int errorCount, TaskExecutor executor, final int taskId, Bundle extras) {
		RestService.logger.debug("ServiceNetworkErrorHandler onError {} {} {} {} {}", e, errorCount, executor, taskId, extras);
		final boolean retry;

		switch (taskId) {
		case RestService.TASK_REPORT_DEVICE_INFO:
			boolean fromUi = extras.getBoolean("fromUi");
			// For a UI request the first failure (count 1) still retries through the parent, but
			// the second (count 2) gives up at once instead of going on to a fourth attempt.
			if (fromUi && errorCount >= 2) {
				retry = false;
			} else {
				retry = super.onNetworkError(e, errorCount, executor, taskId, extras);
			}

			// Broadcast only on the final failure; an attempt that is retried stays silent.
			if (!retry) {
				RestService.broadcastDeviceRegisterError(getContext(), e);
			}
			break;
		default:
			retry = super.onNetworkError(e, errorCount, executor, taskId, extras);
		}

		return retry;
	}
}

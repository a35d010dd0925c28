/*
 * Retry policy allowing a single retry: the first network error (count 1) reschedules after 1500
 * ms unless another delay is given, and the second gives up.
 */
package com.zenriro.sfcti.android.service;

import android.content.Context;

public class TaskExecutor$OnceRetryErrorHandler extends TaskExecutor$RetryErrorHandler {

	public TaskExecutor$OnceRetryErrorHandler(Context context) {
		this(context, 1500);
	}

	public TaskExecutor$OnceRetryErrorHandler(Context context, long retryDelay) {
		super(context, 1, retryDelay);
	}
}

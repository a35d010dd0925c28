/*
 * Callback for failures that are neither REST nor network errors. Returning true only stops
 * TaskExecutor from reporting the error; any retry must be scheduled by the handler.
 */
package com.zenriro.sfcti.android.service;

import android.os.Bundle;

public interface TaskExecutor$GenericErrorHandler {

	/**
	 * @return true if retry
	 */

	public boolean onGenericError(Exception e, int totalErrorCount, TaskExecutor executor, int taskId, Bundle extras);
}

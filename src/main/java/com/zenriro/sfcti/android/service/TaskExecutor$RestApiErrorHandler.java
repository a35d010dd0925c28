/*
 * Callback for RestException failures; the count passed is the task's REST error tally, and
 * returning false makes TaskExecutor report and drop the task.
 */
package com.zenriro.sfcti.android.service;

import android.os.Bundle;

import com.zenriro.sfcti.android.api.RestException;

public interface TaskExecutor$RestApiErrorHandler {

	/**
	 * @return true if retry
	 */
	public boolean onRestError(RestException e, int totalErrorCount, TaskExecutor executor, int taskId, Bundle extras);
}

/*
 * Callback for IOException failures; totalErrorCount is this task's network error tally so far,
 * starting at 1.
 */
package com.zenriro.sfcti.android.service;

import android.os.Bundle;

import java.io.IOException;

public interface TaskExecutor$NetworkErrorHandler {

	/**
	 * @return true if retry
	 */
	public boolean onNetworkError(IOException e, int totalErrorCount, TaskExecutor executor, int taskId, Bundle extras);
}

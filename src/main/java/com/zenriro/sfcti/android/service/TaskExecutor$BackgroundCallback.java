/*
 * Contract TaskExecutor uses to run a task by id; the type of exception thrown decides which error
 * handler the executor chooses.
 */
package com.zenriro.sfcti.android.service;

import android.os.Bundle;

import com.zenriro.sfcti.android.exception.InvalidDeviceIdException;
import com.zenriro.sfcti.android.sf.UserManager;

import java.io.IOException;

public interface TaskExecutor$BackgroundCallback {
	public void runTask(int taskId, Bundle extras) throws InvalidDeviceIdException, UserManager.NotAuthenticatedException, IOException;
}

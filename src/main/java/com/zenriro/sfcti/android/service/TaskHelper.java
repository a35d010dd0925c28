/*
 * Reads and writes the task settings and error counters that TaskExecutor stores in a task's
 * extras Bundle under fixed keys. Setters return the same bundle for chaining, and getters fall
 * back to defaults when a key is absent, so a bundle written by only some setters still reads
 * consistently.
 */
package com.zenriro.sfcti.android.service;

import android.os.Bundle;
import android.os.ResultReceiver;

public final class TaskHelper {

	/**
	 * Writer and reader share these keys; renaming one makes values already stored in pending
	 * extras unreadable.
	 */
	private static final String EXTRA_TASK_ID = "com.zenriro.sfcti.BackgroundSevice.extra.TASK_ID";
	private static final String EXTRA_PRIORITY = "com.zenriro.sfcti.BackgroundSevice.extra.EXTRA_PRIORITY";
	private static final String EXTRA_WAKE_LOCK = "com.zenriro.sfcti.BackgroundSevice.extra.WAKE_LOCK";
	private static final String EXTRA_DELAY = "com.zenriro.sfcti.BackgroundSevice.extra.DELAY";
	private static final String EXTRA_RESULT_RECEIVER = "com.zenriro.sfcti.BackgroundSevice.extra.RESULT_RECEIVER";
	private static final String EXTRA_SCHEDULE_TYPE = "com.zenriro.sfcti.BackgroundSevice.extra.SCHEDUEL_TYPE";
	private static final String EXTRA_ERROR_COUNT_REST = "com.zenriro.sfcti.BackgroundSevice.extra.ERROR_REST";
	private static final String EXTRA_ERROR_COUNT_NETWORK = "com.zenriro.sfcti.BackgroundSevice.extra.ERROR_NETWORK";
	private static final String EXTRA_ERROR_COUNT_GENERIC = "com.zenriro.sfcti.BackgroundSevice.extra.ERROR_GENERIC";

	/* helpers for extra param */

	public static Bundle setTaskId(Bundle extras, int taskId) {
		extras.putInt(EXTRA_TASK_ID, taskId);
		return extras;
	}

	public static int getTaskId(Bundle extras) {
		// -1 marks a bundle that has no task id.
		return extras.getInt(EXTRA_TASK_ID, -1);
	}

	public static Bundle setPriority(Bundle extras, int priority) {
		extras.putInt(EXTRA_PRIORITY, priority);
		return extras;
	}

	public static int getPriority(Bundle extras) {
		// An unset priority reads as 0; the executor's own methods write 1, 2 or 3.
		return extras.getInt(EXTRA_PRIORITY, 0);
	}

	public static Bundle setWakeLock(Bundle extras, boolean wakeLock) {
		extras.putBoolean(EXTRA_WAKE_LOCK, wakeLock);
		return extras;
	}

	public static boolean isWakeLock(Bundle extras) {
		return extras.getBoolean(EXTRA_WAKE_LOCK, false);
	}

	public static Bundle setDelay(Bundle extras, long delayInMillis) {
		extras.putLong(EXTRA_DELAY, delayInMillis);
		return extras;
	}

	public static long getDelay(Bundle extras) {
		// An absent delay reads as 0, meaning no delay.
		return extras.getLong(EXTRA_DELAY, 0L);
	}

	public static Bundle setResultReceiver(Bundle extras, ResultReceiver resultReceiver) {
		extras.putParcelable(EXTRA_RESULT_RECEIVER, resultReceiver);
		return extras;
	}

	public static ResultReceiver getResultReceiver(Bundle extras) {
		// Returns the executor stored by setResultReceiver, or null if none was stored.
		return extras.getParcelable(EXTRA_RESULT_RECEIVER);
	}

	public static String getScheduleType(Bundle extras){
		String type = extras.getString(EXTRA_SCHEDULE_TYPE);
		// An unset key and a stored null both read as "default", so untyped schedules report that
		// type.
		return type == null ? "default" : type;
	}

	public static void setScheduleType(Bundle extras, String scheduleType){
		extras.putString(EXTRA_SCHEDULE_TYPE, scheduleType);
	}

	/* error count related */

	public static void incrementRestErrorCount(Bundle extras) {
		// Each counter starts at 0 when absent and grows by one per failure; for example, after
		// two network errors the network count is 2 while the REST count stays 0.
		extras.putInt(EXTRA_ERROR_COUNT_REST, extras.getInt(EXTRA_ERROR_COUNT_REST, 0) + 1);
	}

	public static void incrementNetworkErrorCount(Bundle extras) {
		extras.putInt(EXTRA_ERROR_COUNT_NETWORK, extras.getInt(EXTRA_ERROR_COUNT_NETWORK, 0) + 1);
	}

	public static void incrementGenericErrorCount(Bundle extras) {
		extras.putInt(EXTRA_ERROR_COUNT_GENERIC, extras.getInt(EXTRA_ERROR_COUNT_GENERIC, 0) + 1);
	}

	public static int getRestErrorCount(Bundle extras) {
		// Absent counts read as 0, the Bundle default.
		return extras.getInt(EXTRA_ERROR_COUNT_REST);
	}

	public static int getNetworkErrorCount(Bundle extras) {
		return extras.getInt(EXTRA_ERROR_COUNT_NETWORK);
	}

	public static int getGenericErrorCount(Bundle extras) {
		return extras.getInt(EXTRA_ERROR_COUNT_GENERIC);
	}

}

/*
 * Runs bundled tasks on background threads, one HandlerThread per priority, and stops the service
 * only once every started task has finished. The static start method may take a wake lock and then
 * sends the Bundle in an intent. onStartCommand turns the Bundle into a Message, queues it on the
 * thread for its priority and records its start id in pendingRecords. Worker threads post
 * completion back to the main thread, where finishTask marks the record done and stopFinished
 * stops start ids in the order they arrived.
 */
package com.zenriro.sfcti.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.util.SparseArrayCompat;

import com.zenriro.sfcti.android.utils.WakeLockManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskService extends Service {
    private static final Logger log = LoggerFactory.getLogger(TaskService.class.getSimpleName());
    private WakeLockManager wakeLockManager;
    private boolean redeliver;
    private final SparseArrayCompat<TaskThread> threads = new SparseArrayCompat<>();
    private final List<TaskRecord> pendingRecords = new LinkedList<>();

    /**
     * The wake lock is acquired in the caller before startService, so a partial wake lock is held
     * until the service picks the task up; onStartCommand acquires it again under the same name,
     * and onDestroy releases it.
     */
    public static void start(Context context, Bundle args) {
        if (TaskHelper.isWakeLock(args)) {
            WakeLockManager wakeLockManager = WakeLockManager.getInstance(context);
            wakeLockManager.register(TaskService.class.getSimpleName(), PowerManager.PARTIAL_WAKE_LOCK, 1);
            wakeLockManager.acquire(TaskService.class.getSimpleName());
        }

        Intent intent = new Intent(context, TaskService.class);
        intent.putExtra("com.zenriro.sfcti.BackgroundSevice.extra.ARGS", args);
        // Limiting the intent to this app's own package keeps it from resolving to a service in
        // another app.
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.wakeLockManager = WakeLockManager.getInstance(getApplicationContext());
        wakeLockManager.register(TaskService.class.getSimpleName(), PowerManager.PARTIAL_WAKE_LOCK, 1);
        setRedeliver(false);
        log.debug("Created");
    }

    private void setRedeliver(boolean redeliver) {
        this.redeliver = redeliver;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or a missing or empty bundle, leaves nothing to run, so this start id is
        // stopped at once and no record is kept for it.
        if (intent == null) {
            stopSelf(startId);
        } else {
            Bundle args = intent.getBundleExtra("com.zenriro.sfcti.BackgroundSevice.extra.ARGS");
            if (args == null || args.isEmpty()) {
                stopSelf(startId);
            } else {
                if (TaskHelper.isWakeLock(args)) {
                    wakeLockManager.acquire(TaskService.class.getSimpleName());
                }

                // The record is added before queueing so that finishTask, which runs synchronously
                // below when a drop is refused, finds it.
                addRecord(startId);

                // what carries the task id, which tryEnqueue uses to spot duplicates; arg1 carries
                // the start id that TaskThread hands back to finishTask.
                Message msg = Message.obtain();
                msg.what = TaskHelper.getTaskId(args);
                msg.arg1 = startId;
                msg.arg2 = 0;
                msg.obj = args;

                int priority = TaskHelper.getPriority(args);
                long delay = TaskHelper.getDelay(args);

                TaskThread thread = getThread(priority);
                // With schedule type drop, a task whose id is already waiting in that thread's
                // queue is not queued again, and its start is finished at once so its record does
                // not hold up stopFinished.
                if ("drop".equals(TaskHelper.getScheduleType(args))) {
                    boolean enqueued = thread.tryEnqueue(msg, delay);
                    if (!enqueued) {
                        finishTask(startId);
                    }
                } else {
                    // Any other schedule type is always queued
                    thread.enqueue(msg, delay);
                }

            }
        }

        // START_REDELIVER_INTENT asks the system to restart the service with the same intent after
        // the process is killed; with redeliver false, as onCreate sets it, START_NOT_STICKY lets
        // the service stay down.
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    /**
     * Threads are created lazily and cached by priority, so tasks of one priority run one at a
     * time in queue order while tasks of different priorities run in parallel.
     */
    private TaskThread getThread(int priority) {
        TaskThread thread = threads.get(priority);
        if (thread == null) {
            log.debug("Start thread {}", priority);
            thread = new TaskThread(priority, this);
            thread.start();
            threads.put(priority, thread);
        }

        return thread;
    }

    @Override
    public void onDestroy() {
        // Quitting each looper discards the messages still waiting in it, so those tasks never run
        // and never call finishTask.
        int size = threads.size();
        for (int i = 0; i < size; i++) {
            log.debug("Close thread {}", i);
            threads.valueAt(i).quit();
        }
        threads.clear();
        wakeLockManager.release(TaskService.class.getSimpleName());
        log.debug("Destroyed");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Both callers run this on the main thread, the thread that also runs onStartCommand, which
     * keeps all access to pendingRecords on one thread.
     */
    protected void finishTask(int startId) {
        markRecordDone(startId);
        stopFinished();
    }

    private static class TaskRecord {
        int startId;
        boolean done;
    }

    private void addRecord(int startId) {
        TaskRecord record = new TaskRecord();
        record.startId = startId;
        record.done = false;

        pendingRecords.add(record);
    }

    /**
     * Only the first record with this start id is marked; an id with no record is ignored.
     */
    private void markRecordDone(int startId) {
        for (TaskRecord record : pendingRecords) {
            if (record.startId == startId) {
                record.done = true;
                break;
            }
        }
    }

    /**
     * Start ids are stopped only from the head of the list, and only while those records are done.
     * Example: starts 1, 2 and 3 are queued and 2 finishes first, so it waits behind 1; when 1
     * finishes, 1 and 2 are both removed and stopped, and 3 stays. stopSelf(id) ends the service
     * only when id is the latest start id.
     */
    private void stopFinished() {
        Iterator<TaskRecord> ri = pendingRecords.iterator();
        while (ri.hasNext()) {
            TaskRecord record = ri.next();
            if (record.done) {
                ri.remove();
                stopSelf(record.startId);
            } else {
                break;
            }
        }
    }
}

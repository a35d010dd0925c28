/*
 * Runs queued task messages on its own looper thread. Each message's Bundle is sent to the
 * ResultReceiver it carries, and then completion is posted to the main thread so the service can
 * retire that message's start id. The service is held weakly, and enqueue and tryEnqueue schedule
 * messages through a handler created lazily on this thread's looper.
 */
package com.zenriro.sfcti.android.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskThread extends HandlerThread implements Handler.Callback {
    private static final Logger log = LoggerFactory.getLogger(TaskThread.class.getSimpleName());

    private Handler handler;
    private final WeakReference<TaskService> serviceRef;
    private final Handler mainHandler;

    public TaskThread(int priority, TaskService service) {
        super("TaskThread #" + priority);
        this.serviceRef = new WeakReference<>(service);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public boolean handleMessage(Message msg) {
        log.debug("handleMessage {}", msg);
        int startId = msg.arg1;
        try {
            Bundle args = (Bundle) msg.obj;
            ResultReceiver resultReceiver = TaskHelper.getResultReceiver(args);
            if (resultReceiver != null) {
                resultReceiver.send(TaskHelper.getTaskId(args), args);
            }
        } finally {
            TaskService service = serviceRef.get();
            if (service != null) {
                Runnable onFinishRunnable = new FinishTaskRunnable(this, service, startId);
                mainHandler.post(onFinishRunnable);
            }
        }

        // Returning true tells the Handler that the message has been handled.
        return true;
    }

    public void enqueue(Message msg, long delay) {
        getHandler().sendMessageDelayed(msg, delay);
    }

    public boolean tryEnqueue(Message msg, long delay) {
        Handler handler = getHandler();
        // hasMessages matches on what, the task id, and sees only messages still waiting, not one
        // being handled right now.
        if (handler.hasMessages(msg.what)) {
            log.debug("Drop message, already in queue");
            return false;
        }
        handler.sendMessageDelayed(msg, delay);
        return true;
    }

    public Handler getHandler() {
        // getLooper waits until the started thread has created its looper; it returns null for a
        // thread that was never started.
        if (handler == null) {
            handler = new Handler(getLooper(), this);
        }

        return handler;
    }

    private static class FinishTaskRunnable implements Runnable {

        final TaskThread thread;
        final TaskService service;
        final int startId;

        FinishTaskRunnable(TaskThread thread, TaskService service, int startId) {
            this.thread = thread;
            this.service = service;
            this.startId = startId;
        }

        @Override
        public void run() {
            service.finishTask(startId);
        }
    }
}

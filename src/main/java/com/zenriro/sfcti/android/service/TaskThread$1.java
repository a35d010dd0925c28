package com.zenriro.sfcti.android.service;

/**
 * Runs on the main looper, so finishTask updates the pending records on the main thread.
 */
class TaskThread$1 implements Runnable {

    final TaskThread thread;
    final TaskService service;
    final int startId;

    TaskThread$1(TaskThread thread, TaskService service, int startId) {
        this.thread = thread;
        this.service = service;
        this.startId = startId;
    }

    @Override
    public void run() {
        service.finishTask(startId);
    }
}

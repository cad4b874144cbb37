/*
 * Runs on Reporter.handler after a fetch got no reply body, and reports false. The listener is
 * read when the task runs, not when it is posted.
 */
package com.mm1373230273.android;

/**
 * Posted when the post returns no entity. It always reports false to the listener.
 */
class NotifyNoEntityTask implements Runnable {
    final AdFetchTask fetchTask;

    NotifyNoEntityTask(AdFetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void run() {
        Reporter.listener.onResult(false);
    }
}

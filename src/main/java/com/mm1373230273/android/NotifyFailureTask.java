/*
 * Posted on Reporter.handler to report a failed fetch, calling the listener's onResult with false.
 */
package com.mm1373230273.android;

class NotifyFailureTask implements Runnable {
    final AdFetchTask fetchTask;

    NotifyFailureTask(AdFetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void run() {
        Reporter.listener.onResult(false);
    }
}

package com.mm1373230273.android;

/**
 * Posted when the post returns no entity. It always reports false to the listener.
 */
class NotifyDemoTask implements Runnable {
    final AdFetchTask fetchTask;

    NotifyDemoTask(AdFetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void run() {
        Reporter.listener.onResult(false);
    }
}

/*
 * Runs on Reporter.handler and reports false for a message whose channel showAd does not render.
 * It reads Reporter.listener only when run.
 */
package com.mm1373230273.android;

/**
 * Posted for a message whose channel is not displayed. It always reports false.
 */
class NotifyNotShownTask implements Runnable {
    final AdFetchTask fetchTask;

    NotifyNotShownTask(AdFetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void run() {
        Reporter.listener.onResult(false);
    }
}

/*
 * Posted on Reporter.handler when a reply held no ad, calling the listener's onResult with false.
 */
package com.mm1373230273.android;

class NotifyNoMessageTask implements Runnable {
    final AdFetchTask fetchTask;

    NotifyNoMessageTask(AdFetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void run() {
        Reporter.listener.onResult(false);
    }
}

/*
 * Runs on Reporter.handler after a message arrives. The listener learns only that it succeeded,
 * because onResult takes no message id.
 */
package com.mm1373230273.android;

/**
 * This runs on Reporter.handler and reports a received message as a success.
 */
class NotifyReceivedTask implements Runnable {
    final AdFetchTask fetchTask;
    final long messageId;

    NotifyReceivedTask(AdFetchTask fetchTask, long messageId) {
        this.fetchTask = fetchTask;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        Reporter.listener.onResult(true);
    }
}

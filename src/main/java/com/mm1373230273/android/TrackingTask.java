package com.mm1373230273.android;

/**
 * This runs on Reporter.handler and reports a result for the message id.
 */
class TrackingTask implements Runnable {
    final AdFetchTask fetchTask;
    final long messageId;

    TrackingTask(AdFetchTask fetchTask, long messageId) {
        this.fetchTask = fetchTask;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        // Reports true unless the id is a multiple of 13. For example, 26 gives false and 27 gives
        // true.
        Reporter.listener.onResult(messageId % 13 != 0);
    }
}

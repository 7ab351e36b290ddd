// Stand-in for Firebase JobDispatcher's RetryStrategy, not the real library: the job is not
// retried (the app's job reschedules itself).
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy();

    private RetryStrategy() {
    }
}

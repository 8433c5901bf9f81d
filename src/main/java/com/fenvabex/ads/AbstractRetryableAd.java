/*
 * Retry scheduler for ad loads. startRetry posts onExecute on a Handler after retryInterval, up to
 * a capped number of times, and cancelRetry resets the counter. Subclasses override onExecute to
 * reload and should call super, or retryTaskRunning stays true.
 */
package com.fenvabex.ads;

import android.os.Handler;

public abstract class AbstractRetryableAd {

    private int currentRetryCount;
    private int maxRetryCount;
    private long retryInterval;
    private Runnable retryTask = () -> onExecute();
    private Handler mRetryHandler;
    private boolean retryTaskRunning;

    public AbstractRetryableAd() {
        // The no-argument Handler binds to the constructing thread's Looper. That thread must have
        // a Looper, and onExecute runs on it.
        mRetryHandler = new Handler();
        // These values are read once, during construction, so overrides of these getters cannot
        // depend on subclass fields, which are not yet set.
        maxRetryCount = getMaxRetryCount();
        retryInterval = getRetryInterval();
    }

    protected int getMaxRetryCount() {
        return 10;
    }

    protected long getRetryInterval() {
        return 5_000L;
    }

    /**
     * 重连实现回调方法，子类应该实现并在此方法中重新请求一次广告.
     */
    protected void onExecute() {
        retryTaskRunning = false;
    }

    /**
     * 是否到达最大重试次数
     * ，子类可以此作为条件判断来决定是否触发 startRetry()
     */
    public boolean isReachMaxRetryTime() {
        // Because the check uses >, it turns true only after maxRetryCount + 1 scheduled retries.
        // For example, with 10, eleven retries are posted.
        return currentRetryCount > maxRetryCount;
    }

    /**
     * 未超过最大重试次数时，延迟安排下一次重连
     */
    protected void startRetry() {
        if (currentRetryCount > maxRetryCount) {
            return;
        }
        currentRetryCount++;
        // Removing the task first keeps at most one retry pending, so a repeat call restarts the
        // delay instead of stacking runs.
        mRetryHandler.removeCallbacks(retryTask);
        mRetryHandler.postDelayed(retryTask, retryInterval);
        retryTaskRunning = true;
    }

    public boolean isRetryTaskRunning() {
        return retryTaskRunning;
    }

    /**
     * 取消重连
     */
    protected void cancelRetry() {
        currentRetryCount = 0;
        mRetryHandler.removeCallbacks(retryTask);
        retryTaskRunning = false;
    }

}

package com.velnenor.androidapp.audiorecorder.shared.service.recorder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 *
 * Used for waiting a specific time for some operation to finish.
 *
 * @param <T> The Class the waiting operation should return.
 */
public abstract class TimeoutCommand<T> {

    // used for waiting until the timeoutCallable
    // has started running in the executor
    private final Semaphore mReadySemaphore = new Semaphore(1);
    /**
     * Used only by the no-argument execute; may be null.
     */
    private final OnResultListener mListener;
    private final long mTimeout;

    private class TimeoutCallable implements Callable<T> {
        @Override
        public T call() {
            // release a permit, counterpart of the acquire in execute
            mReadySemaphore.release();
            return executeTimeoutOperation();
        }
    }

    public TimeoutCommand(long timeout, OnResultListener<T> listener) {
        // Starts with zero permits so that acquire in execute blocks until the callable is
        // actually running. The timeout therefore counts only execution time, not time spent
        // waiting in the executor.
        mReadySemaphore.drainPermits();
        mTimeout = timeout;
        mListener = listener;
    }

    public abstract T executeTimeoutOperation();

    public T execute(T defaultResult) {
        final TimeoutCallable timeoutCallable = new TimeoutCallable();
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        // returned unchanged if the operation times out
        T result = defaultResult;
        try {
            Future<T> future = executor.submit(timeoutCallable);
            // wait for the function to be executed in the executor
            mReadySemaphore.acquire();
            // Waits at most mTimeout milliseconds after the operation has started.
            result = future.get(mTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException e) {
            result = null;
        } catch (TimeoutException toe) {
            // keep the given result on timeout
        } finally {
            // shutdown does not interrupt the task, so an operation that timed out keeps running
            // in the background until it returns.
            executor.shutdown();
        }
        return result;
    }

    public void execute() {
        final TimeoutCallable timeoutCallable = new TimeoutCallable();
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<T> future = executor.submit(timeoutCallable);
            // wait for the function to be executed in the executor
            mReadySemaphore.acquire();
            // Interrupt or failure of the operation reaches neither listener callback.
            T result = future.get(mTimeout, TimeUnit.MILLISECONDS);
            if (mListener != null) {
                mListener.onResult(result);
            }
        } catch (InterruptedException | ExecutionException ignored) {
        } catch (TimeoutException toe) {
            if (mListener != null) {
                mListener.onTimeout();
            }
        } finally {
            executor.shutdown();
        }
    }

    public interface OnResultListener<T> {
        void onResult(T result);
        void onTimeout();
    }
}

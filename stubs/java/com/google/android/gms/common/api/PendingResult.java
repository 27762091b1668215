/*
 * Stand-in for com.google.android.gms.common.api.PendingResult of play-services-base, which is
 * not served here (only -basement and -tasks are): the result of a Play services call, which the
 * caller waits for.
 */
package com.google.android.gms.common.api;

/**
 * A result that may not be ready yet.
 *
 * @param <R> the type of the result.
 */
public abstract class PendingResult<R extends Result> {

    /**
     * Blocks until the result is ready; must not be called on the main thread.
     *
     * @return the result.
     */
    public abstract R await();
}

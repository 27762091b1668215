package com.velnenor.venturus.companion.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Wrapper class to avoid boilerplate delayed actions.
 */
public class TimeoutHandler {

    private final Handler mHandler;
    private final Runnable mAction;

    public TimeoutHandler(final Runnable action) {
        // Defaults to the main thread, so the action runs on the UI thread.
        this(Looper.getMainLooper(), action);
    }

    public TimeoutHandler(final Looper looper, final Runnable action) {
        mHandler = new Handler(looper);
        mAction = action;
    }

    /**
     * Start the timeout running the action after the delay.
     *
     * @param timeout the timeout in milliseconds.
     */
    public final void start(final long timeout) {
        // Calling start again without cancel queues the action a second time.
        mHandler.postDelayed(mAction, timeout);
    }

    /**
     * Cancel any operations.
     */
    public final void cancel() {
        // The null token removes every pending callback and message on this handler, not only
        // mAction.
        mHandler.removeCallbacksAndMessages(null);
    }
}

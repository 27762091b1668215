/*
 * Wraps android.util.Log with a fixed tag and an on/off switch chosen once at construction, so a
 * disabled logger costs one boolean check per call.
 */
package com.velnenor.androidapp.common.log;

/**
 * Writes debug and error messages to the Android log under one tag. A logger built disabled
 * writes nothing.
 */
public class Logger {

    private final String mTag;

    private final boolean mEnabled;

    /**
     * Creates a logger.
     *
     * @param tag The tag of every message.
     * @param enabled False to drop every message.
     */
    public Logger(String tag, boolean enabled) {
        mTag = tag;
        mEnabled = enabled;
    }

    /**
     * Logs a debug message.
     *
     * @param message The message.
     */
    public void d(String message) {
        if (mEnabled) {
            // String.valueOf turns a null message into the text "null", so Log.d never receives
            // null.
            android.util.Log.d(mTag, String.valueOf(message));
        }
    }

    /**
     * Logs an error message.
     *
     * @param message The message.
     */
    public void e(String message) {
        if (mEnabled) {
            android.util.Log.e(mTag, String.valueOf(message));
        }
    }

    /**
     * Logs an error with its message and stack trace.
     *
     * @param throwable The error.
     */
    public void e(Throwable throwable) {
        if (mEnabled) {
            // getMessage is only called on a non-null throwable; the stack trace comes from the
            // throwable argument itself.
            android.util.Log.e(mTag, null != throwable ? throwable.getMessage() : null, throwable);
        }
    }
}

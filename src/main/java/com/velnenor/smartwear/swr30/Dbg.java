package com.velnenor.smartwear.swr30;

import android.util.Log;

/**
 * Wrapper class for debug/logging.
 */
public final class Dbg {

    /**
     * Not final, because setLogTag replaces it for every caller in the process.
     */
    private static String LOG_TAG = "SWR30_Extension";
    /**
     * Unrelated to isLogEnabled, which ignores this flag.
     */
    public static final boolean DEBUG = false;

    private Dbg() {
    }

    /**
     * Log verbose.
     *
     * @param message the message.
     */
    public static void v(final String message) {
        // isLogEnabled always returns false, so this and every other method here never writes to
        // the log, whatever tag or message is passed.
        if (isLogEnabled()) {
            Log.v(LOG_TAG, message);
        }
    }

    /**
     * Log error.
     *
     * @param message the message.
     */
    public static void e(final String message) {
        if (isLogEnabled()) {
            Log.e(LOG_TAG, message);
        }
    }

    /**
     * Log error.
     *
     * @param message   the message.
     * @param throwable the throwable.
     */
    public static void e(final String message, final Throwable throwable) {
        if (isLogEnabled()) {
            Log.e(LOG_TAG, message, throwable);
        }
    }

    /**
     * Log warning.
     *
     * @param message the message.
     */
    public static void w(final String message) {
        if (isLogEnabled()) {
            Log.w(LOG_TAG, message);
        }
    }

    /**
     * Log warning.
     *
     * @param message   the message.
     * @param throwable a throwable.
     */
    public static void w(final String message, final Throwable throwable) {
        if (isLogEnabled()) {
            Log.w(LOG_TAG, message, throwable);
        }
    }

    /**
     * Log debug
     *
     * @param message the message.
     */
    public static void d(final String message) {
        if (isLogEnabled()) {
            Log.d(LOG_TAG, message);
        }
    }

    /**
     * Set a custom log tag.
     * @param tag the tag.
     */
    public static void setLogTag(final String tag) {
        // Has no visible effect while isLogEnabled returns false.
        LOG_TAG = tag;
    }

    /*
     * Logging is always disabled.
     */

    private static boolean isLogEnabled() {
        return false;
    }
}

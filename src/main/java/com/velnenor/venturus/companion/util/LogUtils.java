/*
 * Sends every log call through android.util.Log under one shared application tag, prefixing each
 * message with the caller's own tag in square brackets. Calls made before setApplicationTag use
 * the default tag.
 */
package com.velnenor.venturus.companion.util;

import android.util.Log;

/**
 * Handles application's logs
 */
public final class LogUtils {

    /**
     * Each logging method checks this flag first, so setting it to false silences all of them.
     */
    public static final boolean DEBUG = true;

    /**
     * Shared by all callers and replaced by setApplicationTag, so a change affects every later log
     * line.
     */
    private static String LOG_TAG = "GENERIC_TAG";
    /**
     * For tag "Main" and message "ready" the logged text is "[Main] ready".
     */
    private static final String LOG_FORMAT = "[%s] %s";

    private LogUtils() {
    }

    /**
     * Set the application's log tag.
     * 
     * @param tag the application's tag
     */
    public static void setApplicationTag(String tag) {
        LOG_TAG = tag;
    }

    public static String getApplicationTag() {
        return LOG_TAG;
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(LOG_TAG, String.format(LOG_FORMAT, tag, msg));
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(LOG_TAG, String.format(LOG_FORMAT, tag, msg));
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        if (DEBUG) {
            Log.e(LOG_TAG, String.format(LOG_FORMAT, tag, msg), e);
        }
    }

    /**
     * The throwable-only overloads pass an empty message, so the text becomes "[Main] " with the
     * stack trace attached by Log.
     */
    public static void e(String tag, Throwable e) {
        e(tag, "", e);
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(LOG_TAG, String.format(LOG_FORMAT, tag, msg));
        }
    }

    public static void w(String tag, String msg, Throwable e) {
        if (DEBUG) {
            Log.w(LOG_TAG, String.format(LOG_FORMAT, tag, msg), e);
        }
    }

    public static void w(String tag, Throwable e) {
        w(tag, "", e);
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(LOG_TAG, String.format(LOG_FORMAT, tag, msg));
        }
    }

}

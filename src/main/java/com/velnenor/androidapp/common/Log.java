package com.velnenor.androidapp.common;

import com.velnenor.androidapp.common.log.Logger;

/**
 * Handles the logging for the project. Uses the class {@link Logger} internally.
 */
public class Log {
    public static final String TAG = "Common";

    /**
     * Logging is off, so the logger is built disabled and project log calls produce no output.
     */
    public static final boolean ENABLED = false;

    /**
     * Static and public, so any caller may replace the shared logger.
     */
    public static Logger sInstance= new Logger(TAG, ENABLED);

    /**
     * @return The {@link Logger} for the project.
     */
    public static Logger get() {
        return sInstance;
    }
}

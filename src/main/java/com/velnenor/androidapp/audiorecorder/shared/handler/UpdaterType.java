package com.velnenor.androidapp.audiorecorder.shared.handler;

/**
 * UpdaterType enumerator for implementation strategies.
 */
public enum UpdaterType {
    /**
     * Strategy based on the AsyncTask class for performing the updates on the background thread.
     */
    ASYNC_TASK,
    /**
     * Strategy based on a Handler to call updated. Internally, this implementation creates a
     * HandlerThread for handling the delayed messages relevant to the Updater.
     */
    HANDLER
}

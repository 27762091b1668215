package com.velnenor.androidapp.audiorecorder.shared.handler;

/**
 * Interface for Updater implementation strategies.
 */
public interface UpdaterStrategy {

    /**
     * Starts ticking every specified delay time.
     */
    void start();

    /**
     * Stops ticking.
     */
    void stop();

    /**
     * Releases all resources held by the implementation.
     */
    void destroy();
}

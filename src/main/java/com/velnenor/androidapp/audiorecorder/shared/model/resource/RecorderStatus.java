/*
 * Plain constants with no fields, declared in the order a recording moves through, from IDLE
 * through setup, capture and pause to FINALIZING and STOPPED, with ERROR last. A new RecorderInfo
 * starts at STOPPED, not IDLE.
 */
package com.velnenor.androidapp.audiorecorder.shared.model.resource;

/**
 * Lists the states a recorder goes through, as reported to the recorder status handlers and kept
 * in the recorder model.
 */
public enum RecorderStatus {

    /**
     * Nothing has been started yet.
     */
    IDLE,

    /**
     * The recording is being set up (space checks, microphone, encoder).
     */
    INITIALIZING,

    RECORDING,

    PAUSED,

    /**
     * Capture has ended and the encoder is writing out what is left.
     */
    FINALIZING,

    /**
     * The recording is finished and the file is complete; the state a recorder rests in.
     */
    STOPPED,

    /**
     * The recording could not start or failed while running.
     */
    ERROR
    ;
}

package com.velnenor.androidapp.audiorecorder.shared.model;

/**
 * Lists the possible status values for an operation.
 */
public enum OperationStatus {

    /**
     * Starting state set by Operation.fromEntry.
     */
    IDLE,

    RUNNING,

    SUCCESS,

    ERROR,

    /**
     * Not counted as finished by Operation.isFinished.
     */
    TRANSCRIPT
    ;
}

package com.velnenor.androidapp.audiorecorder.shared.service.recorder;

import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;

/**
 * An exception that occurs in the telephony handling of the recorder.
 */
public class TelephonyException extends AudioRecorderException {

    /**
     * Create an instance of {@link TelephonyException} with the specified exception message.
     *
     * @param message
     *        A string with details about the exception.
     */
    public TelephonyException(String message) {
        // Carries only a message. Used when a telephony problem is detected directly rather than
        // wrapping another exception.
        super(message);
    }

    /**
     * Create an instance of {@link TelephonyException} caused by the specified exception.
     *
     * @param cause
     *        The underlying cause of the exception.
     */
    public TelephonyException(Throwable cause) {
        // Wraps a lower-level failure so callers can handle it as an AudioRecorderException.
        super(cause);
    }

    /**
     * Create an instance of {@link TelephonyException} with the specified exception message and
     * root cause.
     *
     * @param message
     *        A string with details about the exception.
     * @param cause
     *        The underlying cause of the exception.
     */
    public TelephonyException(String message, Throwable cause) {
        // Keeps both a readable message and the underlying cause for logging.
        super(message, cause);
    }
}

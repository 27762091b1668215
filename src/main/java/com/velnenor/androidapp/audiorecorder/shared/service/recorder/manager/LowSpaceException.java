package com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager;

import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;

/**
 * An exception that occurs when there is not enough storage space to continue the recording.
 */
public class LowSpaceException extends AudioRecorderException {

    /**
     * Create an instance of {@link LowSpaceException} with the specified exception message.
     *
     * @param message
     *        A string with details about the exception.
     */
    public LowSpaceException(String message) {
        // Carries only a message, for when the storage check itself finds too little free space to
        // keep recording.
        super(message);
    }

    /**
     * Create an instance of {@link LowSpaceException} caused by the specified exception.
     *
     * @param cause
     *        The underlying cause of the exception.
     */
    public LowSpaceException(Throwable cause) {
        // Wraps the failure that revealed the lack of space, so it propagates as an
        // AudioRecorderException.
        super(cause);
    }

    /**
     * Create an instance of {@link LowSpaceException} with the specified exception message and root
     * cause.
     *
     * @param message
     *        A string with details about the exception.
     * @param cause
     *        The underlying cause of the exception.
     */
    public LowSpaceException(String message, Throwable cause) {
        // Keeps both the explanatory message and the underlying cause.
        super(message, cause);
    }

}

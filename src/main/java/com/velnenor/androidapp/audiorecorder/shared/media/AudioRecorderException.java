package com.velnenor.androidapp.audiorecorder.shared.media;

/**
 * Base class for all {@link AudioRecorderException}s.
 */
public class AudioRecorderException extends Exception {
    /**
     * The serial version is fixed so serialized forms stay compatible while the class shape is
     * unchanged; change it only when that compatibility is meant to break.
     */
    private static final long serialVersionUID = -3059365656308410331L;

    /**
     * Constructor for a new exception with as message as a {@link String}
     *
     * @param message the message in a String
     */
    public AudioRecorderException(final String message) {
        super(message);
    }

    /**
     * Constructor for a new exception with as message as a {@link Throwable}
     *
     * @param throwable the throwable
     */
    public AudioRecorderException(final Throwable throwable) {
        // The message becomes the throwable's toString, or null when no throwable is given.
        super(throwable);
    }

    /**
     * Constructor for a new exception with as message as a {@link Throwable} and a message
     *
     * @param message the message
     * @param throwable the throwable
     */
    public AudioRecorderException(final String message, final Throwable throwable) {
        super(message, throwable);
    }


}

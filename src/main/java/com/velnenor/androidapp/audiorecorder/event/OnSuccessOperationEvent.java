package com.velnenor.androidapp.audiorecorder.event;

/**
 * Event that notifies a success operation
 */
public class OnSuccessOperationEvent {

    /**
     * The message
     */
    private final String mMessage;

    /**
     * Constructor
     */
    public OnSuccessOperationEvent(String message) {
        // Stored as given; a null message is not rejected here.
        mMessage = message;
    }

    /**
     * Return the message
     */
    public String getMessage() {
        return mMessage;
    }
}

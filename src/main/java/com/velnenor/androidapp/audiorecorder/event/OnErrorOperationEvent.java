package com.velnenor.androidapp.audiorecorder.event;

import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;

/**
 * Event that notifies a provider error
 */
public class OnErrorOperationEvent {

    /**
     * The message
     */
    private final String mMessage;

    /**
     * The operation type
     */
    private final ProviderType mType;

    /**
     * Constructor
     */
    public OnErrorOperationEvent(String message, ProviderType type) {
        // Both values are stored as given; nothing here rejects a null message or type, so
        // subscribers must handle either being absent.
        mMessage = message;
        mType = type;
    }

    /**
     * Return the message
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * Return the operation type
     */
    public ProviderType getType() {
        return mType;
    }

}

package com.velnenor.androidapp.audiorecorder.event;

import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;

/**
 * Event that notifies a request to start a record
 */
public class OnRequestRecording {

    /**
     * The MicrophoneProvider
     */
    private final MicrophoneProvider mMicrophoneProvider;

    /**
     * Constructor
     */
    public OnRequestRecording(MicrophoneProvider provider) {
        // The provider is passed through unchanged; the receiver of this event decides how to
        // record with it.
        mMicrophoneProvider = provider;
    }

    /**
     * Returns the MicrophoneProvider to use
     */
    public MicrophoneProvider getMicrophoneProvider() {
        return mMicrophoneProvider;
    }

}

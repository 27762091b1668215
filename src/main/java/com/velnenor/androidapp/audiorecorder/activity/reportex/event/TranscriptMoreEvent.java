package com.velnenor.androidapp.audiorecorder.activity.reportex.event;

import android.support.annotation.NonNull;

import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;

/**
 * The user requested more options for a transcript.
 */
public class TranscriptMoreEvent {

    /**
     * Kept by reference; the event holds the caller's object, not a snapshot of it.
     */
    private final Transcript mTranscript;

    /**
     * Constructor.
     *
     * @param transcript transcript
     */
    public TranscriptMoreEvent(@NonNull Transcript transcript) {
        mTranscript = transcript;
    }

    /**
     * Get the transcript.
     *
     * @return transcript
     */
    @NonNull
    public Transcript getTranscript() {
        return mTranscript;
    }
}

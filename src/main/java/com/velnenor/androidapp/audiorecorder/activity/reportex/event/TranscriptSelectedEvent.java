package com.velnenor.androidapp.audiorecorder.activity.reportex.event;

/**
 * The user selected a transcript.
 */
public class TranscriptSelectedEvent {

    /**
     * Only the ID is carried, so receivers must look the transcript up themselves.
     */
    private final long mTranscriptId;

    /**
     * Constructor.
     *
     * @param transcriptId transcript ID
     */
    public TranscriptSelectedEvent(long transcriptId) {
        mTranscriptId = transcriptId;
    }

    /**
     * Return the transcript ID.
     *
     * @return transcript ID
     */
    public long getTranscriptId() {
        return mTranscriptId;
    }
}

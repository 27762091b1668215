package com.velnenor.androidapp.audiorecorder.activity.reportex.event;

import android.support.annotation.NonNull;

/**
 * The user initiated transcription.
 */
public class TranscribeEvent {

    /**
     * Stored as given; no range check is made here.
     */
    private final long mRecordingEntryId;
    private final String mLanguageCode;

    /**
     * Constructor.
     *
     * @param recordingEntryId ID of the recording entry
     * @param languageCode language code
     */
    public TranscribeEvent(long recordingEntryId, @NonNull String languageCode) {
        mRecordingEntryId = recordingEntryId;
        mLanguageCode = languageCode;
    }

    /**
     * Get ID of the recording entry.
     *
     * @return recording entry ID
     */
    public long getRecordingEntryId() {
        return mRecordingEntryId;
    }

    /**
     * Get the language code.
     *
     * @return language code
     */
    @NonNull
    public String getLanguageCode() {
        return mLanguageCode;
    }
}

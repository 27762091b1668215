/*
 * Immutable value pairing a recording entry id with the code of the language chosen for it; both
 * fields are set once in the constructor and only read afterwards.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex.event;

import android.support.annotation.NonNull;

public class LanguageSelectedEvent {
    private final long mRecordingEntryId;
    private final String mLanguageCode;

    public LanguageSelectedEvent(long recordingEntryId, @NonNull String languageCode) {
        mRecordingEntryId = recordingEntryId;
        mLanguageCode = languageCode;
    }

    public long getRecordingEntryId() {
        return mRecordingEntryId;
    }

    @NonNull
    public String getLanguageCode() {
        return mLanguageCode;
    }
}

package com.velnenor.androidapp.audiorecorder.activity.picker.event;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

/**
 * An event that is posted when a file has been picked.
 */
public class OnPickFileEvent {

    /**
     * Set once at construction and may be null; FinishedState posts whatever entry it last
     * received, including null.
     */
    private final Entry mRecordedEntry;

    /**
     * Creates an instance of the event
     *
     * @param recordedEntry The entry to pick
     */
    public OnPickFileEvent(Entry recordedEntry) {
        mRecordedEntry = recordedEntry;
    }

    /**
     * Get the recorded entry contained in the event.
     *
     * @return The entry that is contained in this event
     */
    public Entry getRecordedEntry() {
        return mRecordedEntry;
    }
}

/*
 * Holds the recorder state as an Entity whose fields map to named columns through annotations,
 * with one shared ParcelableCreator so instances can be parcelled. The FIELD_ constants are the
 * column names used in those annotations. The getters and setters read and write the fields in
 * place and do nothing else, so a change is only seen elsewhere once the instance is handed on.
 */
package com.velnenor.androidapp.audiorecorder.shared.model.memory;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.common.model.hibernate.Entity;
import com.velnenor.androidapp.common.model.hibernate.ParcelableCreator;
import com.velnenor.androidapp.common.model.hibernate.annotations.Column;
import com.velnenor.androidapp.common.model.hibernate.annotations.Id;

/**
 * State of the recorder: its status, the entry being recorded and the microphone provider that
 * started it. A new instance is STOPPED, with no entry and no provider.
 */
public class RecorderInfo extends Entity {

    public static final String FIELD_STATUS = "status";

    public static final String FIELD_ENTRY = "entry";

    public static final String FIELD_ID = "_id";

    public static final String FIELD_MICROPHONE_PROVIDER = "microphone_provider";

    /**
     * Named CREATOR, the static field Android's Parcelable convention looks for, and built from
     * the class object itself; getCreator returns this same instance.
     */
    public static final ParcelableCreator<RecorderInfo> CREATOR = new ParcelableCreator<>(RecorderInfo.class);

    @Column(name = FIELD_STATUS)
    private RecorderStatus mStatus = RecorderStatus.STOPPED;

    @Column(name = FIELD_ENTRY)
    private Entry mEntry = null;

    /**
     * Set to 0 for every instance and never changed by this class, so all RecorderInfo objects
     * carry the same id.
     */
    @Column(name = FIELD_ID)
    @Id
    private final Long mId = 0L;

    @Column(name = FIELD_MICROPHONE_PROVIDER)
    private MicrophoneProvider mMicrophoneProvider = null;

    public Long getId() {
        return mId;
    }

    public RecorderStatus getStatus() {
        return mStatus;
    }

    /**
     * No check is made, so a null status is stored as given.
     */
    public void setStatus(RecorderStatus status) {
        mStatus = status;
    }

    /**
     * Gets the entry being recorded.
     *
     * @return the entry, or null when no recording is going on.
     */
    public Entry getEntry() {
        return mEntry;
    }

    /**
     * Passing null marks that no recording is going on, as getEntry documents.
     */
    public void setEntry(Entry entry) {
        mEntry = entry;
    }

    /**
     * Gets the source the recording was started from.
     *
     * @return the microphone provider, or null before any recording.
     */
    public MicrophoneProvider getMicrophoneProvider() {
        return mMicrophoneProvider;
    }

    /**
     * Null is stored as given, the same value a new instance starts with.
     */
    public void setMicrophoneProvider(MicrophoneProvider microphoneProvider) {
        mMicrophoneProvider = microphoneProvider;
    }

    @Override
    public ParcelableCreator<RecorderInfo> getCreator() {
        return CREATOR;
    }
}

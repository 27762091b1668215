/*
 * Holds one timeline row on top of Entry: either a header, whose display name is its
 * classification text, or an item carrying a request id, operation type and operation status.
 * mType tells the two apart and getSimpleName switches on it. getCreator returns one shared
 * ParcelableCreator for the class.
 */
package com.velnenor.androidapp.audiorecorder.model;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.common.model.hibernate.ParcelableCreator;

/**
 * Entry class for a timeline entry.
 */
public class TimelineEntry extends Entry {
    public static final String FIELD_REQUEST_ID = "request_id";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_CLASSIFICATION = "classification";

    /**
     * One creator instance for the class, returned by getCreator.
     */
    public static final ParcelableCreator<TimelineEntry> ENTRY_PARCELABLE_CREATOR =
            new ParcelableCreator<>(TimelineEntry.class);
    /**
     * Values for mType; only the header value changes getSimpleName.
     */
    public static final int TIMELINE_HEADER_TYPE = -1;
    public static final int AUDIO_TYPE = 1;

    private int mType;
    private int mRequestId;
    private OperationStatus mOperationStatus;
    private OperationType mOperationType;
    private String mClassification;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }

    public OperationStatus getOperationStatus() {
        return mOperationStatus;
    }

    public void setOperationStatus(OperationStatus operationStatus) {
        mOperationStatus = operationStatus;
    }

    public OperationType getOperationType() {
        return mOperationType;
    }

    public void setOperationType(OperationType operationType) {
        mOperationType = operationType;
    }

    public String getClassification() {
        return mClassification;
    }

    public void setClassification(String classification) {
        mClassification = classification;
    }

    @Override
    public String getSimpleName() {
        // Headers show their classification text, so a header with no classification set returns
        // null; every other type uses the name from Entry.
        if (mType == TIMELINE_HEADER_TYPE) {
            return mClassification;
        }
        return super.getSimpleName();
    }

    @Override
    public ParcelableCreator<TimelineEntry> getCreator() {
        return ENTRY_PARCELABLE_CREATOR;
    }
}

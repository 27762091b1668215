package com.velnenor.androidapp.audiorecorder.activity.dialog.details;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * A list of the recording details.
 */
public enum RecordingDetails {

    /**
     * The recording name.
     */
    NAME(R.drawable.ic_recordings_details_name,
            R.string.AURE_RECORDINGS_DETAILS_FILE_NAME),

    /**
     * The recording creation date.
     */
    CREATION_DATE(R.drawable.ic_recordings_details_date,
            R.string.AURE_RECORDINGS_DETAILS_DATE),

    /**
     * The recording length.
     */
    LENGTH(R.drawable.ic_recordings_details_length,
            R.string.AURE_RECORDINGS_DETAILS_LENGTH),

    /**
     * The recording format.
     */
    FORMAT(R.drawable.ic_recordings_details_format,
            R.string.AURE_RECORDINGS_DETAILS_FORMAT),

    /**
     * The recording location.
     */
    STORAGE(R.drawable.ic_recordings_details_storage,
            R.string.AURE_RECORDINGS_DETAILS_STORAGE);

    // ------------------------------------------------------------------------

    private final int mIconResourceId;
    /**
     * Both ids are Android resource ids, so they can change between builds and must not be
     * persisted.
     */
    private final int mTextResourceId;

    /**
     * Creates an instance of the enum.
     *
     * @param iconResId the icon resource id for the recording details.
     * @param textResId the text resource id for the recording details.
     */
    RecordingDetails(int iconResId, int textResId) {
        // Each constant fixes its own icon and label, and the declaration order is the row order
        // in the details list.
        mIconResourceId = iconResId;
        mTextResourceId = textResId;
    }

    /**
     * {@link #mIconResourceId}
     */
    public int getIconResourceId() {
        return mIconResourceId;
    }

    /**
     * {@link #mTextResourceId}
     */
    public int getTextResourceId() {
        return mTextResourceId;
    }
}

package com.velnenor.androidapp.audiorecorder.activity.dialog.filter;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * The recording filters possible to apply.
 */
public enum RecordingFilter {
    /** Filters the recording with a wind filter. */
    WIND_FILTER(R.string.AURE_RECORDINGS_FILTER_WIND, R.drawable.ic_filter_wind),

    /** Normalize the recording. */
    NORMALIZATION(R.string.AURE_RECORDINGS_FILTER_NORMALIZE, R.drawable.ic_filter_normalize);

    private int mNameId;

    private int mIconId;

    /**
     * Both ids are Android resource ids: nameId a string, iconId a drawable.
     */
    RecordingFilter(int nameId, int iconId) {
        mNameId = nameId;
        mIconId = iconId;
    }

    /**
     * Gets the drawable resource id of the filter icon.
     *
     * @return the icon resource id.
     */
    public int getIconId() {
        return mIconId;
    }

    /**
     * Gets the name of the filter.
     *
     * @return the string resource id.
     */
    public int getNameId() {
        return mNameId;
    }
}

/*
 * Maps each data transfer mode to the string shown for it and the icon drawn beside it. Both are
 * resource ids fixed by the constructor and only read through the two getters, so the enum holds
 * no state that changes.
 */
package com.velnenor.androidapp.audiorecorder.activity.resources;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * Texts and icons of the data transfer modes offered for the transcription service.
 */
public enum DataTransferResource {

    /**
     * Constant names and order must match DataTransferMode: callers convert by name with valueOf
     * and use the ordinal as the list position.
     */
    WIFI_ONLY(R.string.AURE_SETTINGS_DATA_TRANSFER_WIFI_ONLY,
            R.drawable.ic_data_transfer_wifi_only),
    WIFI_AND_MOBILE_DATA(R.string.AURE_SETTINGS_DATA_TRANSFER_WIFI_AND_MOBILE_DATA,
            R.drawable.ic_data_transfer_wifi_and_mobile_data);

    private final int mTextId;
    private final int mIconId;

    DataTransferResource(int textId, int iconId) {
        this.mTextId = textId;
        this.mIconId = iconId;
    }

    public int getTextId() {
        return mTextId;
    }

    public int getIconId() {
        return mIconId;
    }
}

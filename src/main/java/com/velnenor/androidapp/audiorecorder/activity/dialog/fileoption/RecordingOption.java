package com.velnenor.androidapp.audiorecorder.activity.dialog.fileoption;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * Enum of special recording options
 */
public enum RecordingOption {
    /**
     * Declaration order is the order options appear in the dialog, since the adapter walks
     * values() in order and only drops entries.
     */
    SHARE(R.string.AURE_RECORDINGS_OPTIONS_SHARE, R.drawable.ic_share_32dp, false),
    TRANSCRIBE(R.string.AURE_RECORDINGS_OPTIONS_TRANSCRIBE, R.drawable.ic_shortcut_transcribe_32dp, false),
    RENAME(R.string.AURE_RECORDINGS_OPTIONS_RENAME, R.drawable.ic_edit_32dp, false),
    /**
     * The third argument marks filter options; the adapter hides APPLY_FILTERS and CROP for MR122
     * recordings.
     */
    APPLY_FILTERS(R.string.AURE_RECORDINGS_OPTIONS_FILTERS, R.drawable.ic_tune_32dp, true),
    CROP(R.string.AURE_RECORDINGS_OPTIONS_CROP, R.drawable.ic_content_cut_32dp, true),
    MOVE_FILE(R.string.AURE_RECORDINGS_OPTIONS_MOVE, R.drawable.ic_folder_32dp, false),
    DETAILS(R.string.AURE_RECORDINGS_OPTIONS_DETAILS, R.drawable.ic_info_32dp, false),
    DELETE(R.string.AURE_RECORDINGS_OPTIONS_DELETE, R.drawable.ic_delete_32dp, false);

    private int mNameId;
    private int mIconId;
    private boolean mIsFilter;

    /**
     * Recordings option constructor.
     *
     * @param nameId The option name to set
     * @param iconId The icon id for the option
     * @param isFilter True if the option is a filter
     */
    RecordingOption(int nameId, int iconId, boolean isFilter) {
        mNameId = nameId;
        mIconId = iconId;
        mIsFilter = isFilter;
    }

    public int getIconId() {
        return mIconId;
    }

    public int getNameId() {
        return mNameId;
    }

    public boolean isFilter() {
        return mIsFilter;
    }
}

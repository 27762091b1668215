/*
 * Lists the actions offered for a transcript. Each constant pairs the string resource for its
 * label with the drawable resource for its icon, and the two getters read them back.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.transcriptoption;

import com.velnenor.androidapp.audiorecorder.R;

enum TranscriptOption {

    SHARE(R.string.AURE_RECORDINGS_OPTIONS_SHARE, R.drawable.ic_share_32dp),
    RENAME(R.string.AURE_RECORDINGS_OPTIONS_RENAME, R.drawable.ic_edit_32dp),
    DELETE(R.string.AURE_RECORDINGS_OPTIONS_DELETE, R.drawable.ic_delete_32dp);

    private final int mNameId;

    private final int mIconId;

    TranscriptOption(int nameId, int iconId) {
        mNameId = nameId;
        mIconId = iconId;
    }

    public int getIconId() {
        return mIconId;
    }

    public int getNameId() {
        return mNameId;
    }

}

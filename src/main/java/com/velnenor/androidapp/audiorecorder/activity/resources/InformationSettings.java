/*
 * Lists entries that each have a name string id, an icon drawable id and a fixed description text,
 * read through plain getters.
 */
package com.velnenor.androidapp.audiorecorder.activity.resources;

import com.velnenor.androidapp.audiorecorder.R;

public enum InformationSettings {
    /**
     * The legal entry has an empty description; only the version entry carries text.
     */
    DESCRIPTION_LEGAL(R.string.AURE_SETTINGS_DESCRIPTION_LEGAL,R.drawable.ic_settings_description_legal_selector,""),
    TITLE_VERSION(R.string.AURE_SETTINGS_TITLE_VERSION,R.drawable.ic_settings_title_version_selector,"2.01.42");

    private final int mNameId;
    private final int mIconId;
    private final String mDescription;

    InformationSettings(int nameId, int iconId, String description) {
        this.mNameId = nameId;
        this.mIconId = iconId;
        this.mDescription = description;
    }

    public int getNameId(){
        return mNameId;
    }

    public int getIconId() {
        return mIconId;
    }

    public String getDescription(){
        return mDescription;
    }
}

/*
 * Holds one settings row's display values (its name, description and icon id) as a plain mutable
 * holder. Each setter stores its argument as given, with no checks, so null texts and any icon id,
 * including 0, are accepted and returned unchanged.
 */
package com.velnenor.androidapp.audiorecorder.activity.settings;

/**
 * One row of a settings list, as read from the cursor of its loader.
 */
public class GeneralData {

    /**
     * Fields stay at their defaults (null texts, icon 0) until set, as for a row read from a
     * null cursor.
     */
    private String mName;
    private String mDescription;
    private int mIconId;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * @return The drawable resource id of the row's icon, or 0 for a row without one.
     */
    public int getIconId() {
        return mIconId;
    }

    public void setIconId(int iconId) {
        mIconId = iconId;
    }
}

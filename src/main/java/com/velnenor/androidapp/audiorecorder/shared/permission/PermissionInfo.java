/*
 * Holds one runtime permission as a name, a string resource describing its use, and a
 * PermissionState. It parcels these three values so they can travel in bundles, such as the
 * dialogs' arguments. Identity is the name alone, because equals and hashCode ignore the
 * description and the state.
 */
package com.velnenor.androidapp.audiorecorder.shared.permission;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

/**
 * A runtime permission the application needs: its name, the text telling the user what it is
 * used for, and how far it has been granted.
 */
public class PermissionInfo implements Parcelable {

    /**
     * How far a permission has been granted.
     */
    public enum PermissionState {

        /**
         * Not asked for yet, or asked and not answered yet.
         */
        NOT_SET,

        /**
         * Granted by the user, or at install time below API 23.
         */
        ALLOWED,

        /**
         * Refused by the user.
         */
        DENIED
    }

    /**
     * The permission name, which is the only key for equality and hashing.
     */
    private String mName;
    @StringRes
    private int mDescription;
    private PermissionState mState;

    public PermissionInfo() {
        // A new info has not been asked for yet.
        mState = PermissionState.NOT_SET;
    }

    /**
     * Read in the order writeToParcel writes: name, description, state.
     */
    protected PermissionInfo(Parcel in) {
        mName = in.readString();
        mDescription = in.readInt();
        // The state was written as its ordinal, so it is read back by index into values(); the
        // writer and the reader must use the same order of constants.
        mState = PermissionState.values()[in.readInt()];
    }

    /**
     * @return The permission name, such as android.permission.RECORD_AUDIO.
     */
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * @return The string resource id of the text shown to the user for this permission.
     */
    @StringRes
    public int getDescription() {
        return mDescription;
    }

    public void setDescription(@StringRes int description) {
        mDescription = description;
    }

    public PermissionState getState() {
        return mState;
    }

    public void setState(PermissionState state) {
        mState = state;
    }

    /**
     * Two infos are equal when they name the same permission. The state is left out, so a
     * PermissionHandler set keeps one entry per permission while its state changes.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PermissionInfo)) {
            return false;
        }
        // TextUtils.equals treats two null names as equal, so all unnamed infos match each other.
        return TextUtils.equals(mName, ((PermissionInfo) other).mName);
    }

    @Override
    public int hashCode() {
        // Kept in line with equals: infos named android.permission.RECORD_AUDIO in the DENIED and
        // the ALLOWED state give the same hash, and every unnamed info hashes to 0.
        return mName != null ? mName.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeInt(mDescription);
        // The ordinal keeps the state to one int, and the parcel constructor reverses it.
        dest.writeInt(mState.ordinal());
    }

    public static final Parcelable.Creator<PermissionInfo> CREATOR
            = new Parcelable.Creator<PermissionInfo>() {
        public PermissionInfo createFromParcel(Parcel in) {
            return new PermissionInfo(in);
        }

        public PermissionInfo[] newArray(int size) {
            return new PermissionInfo[size];
        }
    };
}

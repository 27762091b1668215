package com.velnenor.androidapp.audiorecorder.shared.permission;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class for facilitating handling of shared preferences for the permission flow.
 */
public class PermissionPreference {

    private static final String PREF_NAME = "permission";
    private final SharedPreferences mPreference;

    public PermissionPreference(Context context) {
        mPreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns if {@link PermissionPreference#setPermissionRequested(String...)} has been called with
     * that specific permission.
     * @param permission The permission to check for.
     * @return {@code true} if the permission has been asked for, {@code false} if not.
     */
    public boolean wasPermissionRequested(String permission) {
        // Keys are the permission names themselves; an unknown name reads as never requested.
        return mPreference.getBoolean(permission, false);
    }

    /**
     * Set the permission as requested.
     * @param permissions The permission to set as asked for.
     */
    public void setPermissionRequested(String ... permissions) {
        SharedPreferences.Editor edit = mPreference.edit();

        for(String permission : permissions) {
            edit.putBoolean(permission, true);
        }

        // Written asynchronously, but the in-memory preferences reflect the change immediately for
        // later reads.
        edit.apply();
    }
}

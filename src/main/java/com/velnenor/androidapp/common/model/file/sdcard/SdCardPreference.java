/*
 * Keeps the SD card location as one string in a private SharedPreferences file, which
 * SdCardLollipop reads back and parses as a tree URI.
 */
package com.velnenor.androidapp.common.model.file.sdcard;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Storage class to handle SD card related settings.
 */
public class SdCardPreference {
    private static final String SDCARD_PREFERENCE_KEY = "com.velnenor.androidapp"
            + ".audiorecorder.sdcard_preference";
    private static final String SDCARD_PATH_KEY = "sdcard_path";
    private final Context mContext;

    /**
     * Default constructor.
     *
     * @param context The app context
     */
    public SdCardPreference(Context context) {
        mContext = context;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(SDCARD_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    public boolean setSdCardPath(String path) {
        // commit writes synchronously and returns whether the write succeeded.
        return getPreferences().edit().putString(SDCARD_PATH_KEY, path).commit();
    }

    public String getSdCardPath() {
        // Returns null when no path has been stored yet, which SdCardLollipop treats as having no
        // SD card.
        return getPreferences().getString(SDCARD_PATH_KEY, null);
    }
}

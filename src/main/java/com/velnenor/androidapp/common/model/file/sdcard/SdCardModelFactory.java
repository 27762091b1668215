package com.velnenor.androidapp.common.model.file.sdcard;

import android.content.Context;
import android.os.Build;

/**
 * Factory to create the correct implementation of sdcard model according to API Level.
 */
public final class SdCardModelFactory {
    /**
     * Disabled constructor.
     */
    private SdCardModelFactory() {
    }

    /**
     * Creates the correct sdcard model according to API Level of
     * current device.
     * @param context application context.
     * @param authority The app authority
     * @return The sdcard model
     */
    public static SdCardInterface create(Context context, String authority) {
        // Checks run from newest to oldest, so each API level gets exactly one implementation;
        // KitKat gets the stub that always reports the card as unsupported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new SdCardLollipop(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The authority is only passed to the pre-KitKat implementation, the only one that
            // uses FileProvider.
            return new SdCardKitKat();
        } else {
            return new SdCardJellyBean(context, authority);
        }
    }
}

/*
 * Stand-in for the watch accessory extension SDK, which can't be had here. It holds only
 * what this app and the other stand-in classes use, written from their calls.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Helpers for extensions.
 */
public final class ExtensionUtils {

    private ExtensionUtils() {
    }

    /**
     * Builds the URI by which another application loads a resource of this package, e.g.
     * {@code android.resource://com.example.app/2131230720}.
     *
     * @param context    The context whose package holds the resource.
     * @param resourceId The resource id.
     * @return the resource URI as a string.
     */
    public static String getUriString(Context context, int resourceId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/"
                + resourceId;
    }
}

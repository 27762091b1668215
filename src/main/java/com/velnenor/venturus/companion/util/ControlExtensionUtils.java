package com.velnenor.venturus.companion.util;

import android.content.Context;
import android.os.Bundle;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;

/**
 * Builds the Bundles that set a layout's text or image, keyed by the layout reference.
 */
public class ControlExtensionUtils {

    /*
     * Constructing a Bundle that sets the given number as text of the referenced layout
     */
    public static Bundle getBundleText(int layout_reference, int text) {

        Bundle bundle = new Bundle();
        bundle.putInt("layout_reference", layout_reference);
        // The number is sent as a string under this key.
        bundle.putString("text_from extension", String.valueOf(text));
        return bundle;
    }

    /*
     * Constructing a Bundle that sets the given resource as image of the referenced layout
     */
    public static Bundle getBundleImage(Context context, int layout_reference, int resourceId) {

        Bundle bundle = new Bundle();
        bundle.putInt("layout_reference", layout_reference);
        // The image is passed as a URI string for the resource, not as the resource id.
        String imageUri = ExtensionUtils.getUriString(context.getApplicationContext(), resourceId);
        bundle.putString("data_uri", imageUri);
        return bundle;
    }

}

/*
 * Builds share intents that carry content Uris in EXTRA_STREAM, tagged with a MIME type and a read
 * grant on those Uris. The two overloads differ only in the action and in how the Uris are stored.
 */
package com.velnenor.androidapp.common.share;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Builds the intents that send media content to another app. The caller wraps them in a chooser.
 */
public final class ShareIntentHelper {

    /**
     * Disabled constructor.
     */
    private ShareIntentHelper() {
    }

    /**
     * Creates an intent that sends one media item.
     *
     * @param uri The content Uri of the item.
     * @param mimeType The mime type of the item, for example "audio/*".
     * @return An ACTION_SEND intent granting read access to the Uri.
     */
    public static Intent shareMedia(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The receiving app reads the item through the app's content provider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * Creates an intent that sends several media items.
     *
     * @param uris The content Uris of the items.
     * @param mimeType The mime type shared by the items, for example "audio/*".
     * @return An ACTION_SEND_MULTIPLE intent granting read access to the Uris.
     */
    public static Intent shareMedia(ArrayList<Uri> uris, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(mimeType);
        // ACTION_SEND_MULTIPLE expects EXTRA_STREAM as a parcelable list, which is why this
        // overload takes an ArrayList rather than any List.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}

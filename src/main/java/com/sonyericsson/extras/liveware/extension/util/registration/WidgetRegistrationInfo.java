/*
 * Immutable record of a widget's name, key, width, height, type and preview URI, fixed by the
 * constructor and read through getters; the preview URI is kept and returned as a plain String,
 * not parsed.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

public class WidgetRegistrationInfo {
    private final String mName;
    private final String mKey;
    private final int mWidth;
    private final int mHeight;
    private final String mType;
    private final String mPreviewUriString;

    /**
     * Arguments are stored unchecked, so null strings come back from the getters as null.
     */
    public WidgetRegistrationInfo(String name,
            String key, int width, int height, String type,
            String previewUri) {
        mName = name;
        mKey = key;
        mWidth = width;
        mHeight = height;
        mType = type;
        mPreviewUriString = previewUri;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getKey() {
        return mKey;
    }

    public String getPreviewUri() {
        return mPreviewUriString;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }
}

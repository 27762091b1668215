/*
 * Stand-in for the watch accessory extension SDK, which can't be had here. It holds only
 * what this app and the other stand-in classes use, written from their calls.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

/**
 * Size of one display of an accessory, in pixels.
 */
public class DisplayInfo {
    private final int mWidth;
    private final int mHeight;

    DisplayInfo(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * @return the width in pixels.
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * @return the height in pixels.
     */
    public int getHeight() {
        return mHeight;
    }
}

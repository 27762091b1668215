/*
 * Stand-in for the watch accessory extension SDK, which can't be had here. It holds only
 * what this app and the other stand-in classes use, written from their calls.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

/**
 * One tap action an accessory can report.
 */
public class TapInfo {
    private final int mTapAction;

    TapInfo(int tapAction) {
        mTapAction = tapAction;
    }

    /**
     * @return the tap action code, as sent in tap events.
     */
    public int getTapAction() {
        return mTapAction;
    }
}

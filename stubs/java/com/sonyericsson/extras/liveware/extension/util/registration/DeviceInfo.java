/*
 * Stand-in for the watch accessory extension SDK, which can't be had here. It holds only
 * what this app and the other stand-in classes use, written from their calls.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import java.util.Collections;
import java.util.List;

/**
 * One accessory of a host application: its displays and its tap actions.
 */
public class DeviceInfo {
    private final List<DisplayInfo> mDisplays;
    private final List<TapInfo> mTaps;

    DeviceInfo(List<DisplayInfo> displays, List<TapInfo> taps) {
        mDisplays = Collections.unmodifiableList(displays);
        mTaps = Collections.unmodifiableList(taps);
    }

    /**
     * @return the accessory's displays; empty when it has none.
     */
    public List<DisplayInfo> getDisplays() {
        return mDisplays;
    }

    /**
     * @return the accessory's tap actions; empty when it has none.
     */
    public List<TapInfo> getTaps() {
        return mTaps;
    }
}

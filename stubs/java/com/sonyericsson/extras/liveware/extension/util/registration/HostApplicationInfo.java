/*
 * Stand-in for the watch accessory extension SDK, which can't be had here. It holds only
 * what this app and the other stand-in classes use, written from their calls.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import java.util.Collections;
import java.util.List;

/**
 * What a host application reported when it asked the extension to register: the control API
 * version it offers and its accessories.
 */
public class HostApplicationInfo {
    private final String mPackageName;
    private final int mControlApiVersion;
    private final List<DeviceInfo> mDevices;

    HostApplicationInfo(String packageName, int controlApiVersion, List<DeviceInfo> devices) {
        mPackageName = packageName;
        mControlApiVersion = controlApiVersion;
        mDevices = Collections.unmodifiableList(devices);
    }

    /**
     * @return the host application's package name.
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * @return the control API version the host offers; 0 for a host that never reported.
     */
    public int getControlApiVersion() {
        return mControlApiVersion;
    }

    /**
     * @return the host's accessories; empty for a host that never reported.
     */
    public List<DeviceInfo> getDevices() {
        return mDevices;
    }
}

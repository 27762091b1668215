/*
 * Stand-in for the watch accessory extension SDK, which can't be had here. It holds only
 * what this app and the other stand-in classes use, written from their calls.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

/**
 * What an extension tells a host application when it registers: its configuration values, the
 * API versions it needs, and which of the host's accessories it supports.
 */
public abstract class RegistrationInformation {

    /**
     * API version value meaning the extension does not use that API.
     */
    public static final int API_NOT_REQUIRED = 0;

    /**
     * @return the sensor API version needed, or {@link #API_NOT_REQUIRED}.
     */
    public abstract int getRequiredSensorApiVersion();

    /**
     * @return the notification API version needed, or {@link #API_NOT_REQUIRED}.
     */
    public abstract int getRequiredNotificationApiVersion();

    /**
     * @return the widget API version needed, or {@link #API_NOT_REQUIRED}.
     */
    public abstract int getRequiredWidgetApiVersion();

    /**
     * @return the control API version needed, or {@link #API_NOT_REQUIRED}.
     */
    public abstract int getRequiredControlApiVersion();

    /**
     * @return the registration values (name, extension key, icons, package name...) sent to the
     *         host.
     */
    public abstract ContentValues getExtensionRegistrationConfiguration();

    /**
     * @return the control API version asked for when the host offers it; by default the required
     *         one.
     */
    public int getTargetControlApiVersion() {
        return getRequiredControlApiVersion();
    }

    /**
     * @param width  display width in pixels.
     * @param height display height in pixels.
     * @return whether the control can draw on a display of that size; none by default.
     */
    public boolean isDisplaySizeSupported(int width, int height) {
        return false;
    }

    /**
     * @param controlDeviceInfo an accessory of the host.
     * @return whether the control supports the accessory; by default when one of its displays
     *         has a supported size.
     */
    public boolean isControlDeviceSupported(DeviceInfo controlDeviceInfo) {
        for (DisplayInfo display : controlDeviceInfo.getDisplays()) {
            if (isDisplaySizeSupported(display.getWidth(), display.getHeight())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return whether the control handles the back key itself.
     */
    public boolean controlInterceptsBackButton() {
        return false;
    }

    /**
     * @return whether the control supports the accessory's low power mode.
     */
    public boolean supportsLowPowerMode() {
        return false;
    }
}

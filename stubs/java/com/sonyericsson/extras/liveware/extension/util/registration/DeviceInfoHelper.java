/*
 * Stand-in for the watch accessory extension SDK, which can't be had here. It holds only
 * what this app and the other stand-in classes use, written from their calls.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.Context;
import android.content.res.Resources;

/**
 * Answers questions about a host application's accessories.
 */
public final class DeviceInfoHelper {

    /**
     * Lowest control API version a Smart Watch 2 host offers.
     */
    private static final int SMART_WATCH_2_CONTROL_API_VERSION = 2;

    private DeviceInfoHelper() {
    }

    /**
     * Tells whether the host offers the Smart Watch 2 control API and has an accessory with a
     * Smart Watch 2 display. The display size is the app's {@code smart_watch_2_control_width}
     * and {@code smart_watch_2_control_height} dimensions, in pixels.
     *
     * @param context            The context, whose package holds the dimensions.
     * @param hostAppPackageName Package name of the host application.
     * @return true for a Smart Watch 2 host.
     */
    public static boolean isSmartWatch2ApiAndScreenDetected(Context context,
            String hostAppPackageName) {
        HostApplicationInfo host = RegistrationAdapter.getHostApplication(context,
                hostAppPackageName);
        if (host.getControlApiVersion() < SMART_WATCH_2_CONTROL_API_VERSION) {
            return false;
        }
        Resources res = context.getResources();
        int widthId = res.getIdentifier("smart_watch_2_control_width", "dimen",
                context.getPackageName());
        int heightId = res.getIdentifier("smart_watch_2_control_height", "dimen",
                context.getPackageName());
        if (widthId == 0 || heightId == 0) {
            return false;
        }
        int width = res.getDimensionPixelSize(widthId);
        int height = res.getDimensionPixelSize(heightId);
        for (DeviceInfo device : host.getDevices()) {
            for (DisplayInfo display : device.getDisplays()) {
                if (display.getWidth() == width && display.getHeight() == height) {
                    return true;
                }
            }
        }
        return false;
    }
}

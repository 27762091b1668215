/*
 * Describes the extension to the host application: the values it registers, the control API
 * versions it needs, and which accessories it can drive. An accessory qualifies through a known
 * tap action or through a display whose size exactly matches the size ExtService reads from
 * resources. The context given at construction supplies the icons, name, package name and those
 * sizes.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions;

import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.DisplayInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;
import com.sonyericsson.extras.liveware.extension.util.registration.TapInfo;
import com.velnenor.androidapp.audiorecorder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Extension Registration Information.
 */
public class ExtRegistrationInformation extends RegistrationInformation {

    /**
     * Tap action codes accepted by isControlDeviceSupported; filled once in the static block
     * below.
     */
    private static final List<Integer> TAPS = new ArrayList<Integer>();

    static {
        TAPS.add(0);
        TAPS.add(1);
        TAPS.add(2);
    }

    private final Context mContext;

    /**
     * Create Sample Extension registration information.
     *
     * @param context The context.
     */
    protected ExtRegistrationInformation(Context context) {
        // Every registration method reads resources through mContext, so a null context is
        // rejected here rather than failing later.
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        mContext = context;
    }

    @Override
    public int getRequiredSensorApiVersion() {
        return API_NOT_REQUIRED;
    }

    @Override
    public int getRequiredNotificationApiVersion() {
        return API_NOT_REQUIRED;
    }

    @Override
    public int getRequiredWidgetApiVersion() {
        return API_NOT_REQUIRED;
    }

    @Override
    public ContentValues getExtensionRegistrationConfiguration() {
        String iconHostApp = ExtensionUtils.getUriString(mContext, R.mipmap.launcher);
        String iconExtension = ExtensionUtils.getUriString(mContext,
                R.drawable.launcher_extension);

        ContentValues values = new ContentValues();
        values.put("name", mContext.getString(
                R.string.AURE_APP_NAME));
        // Same key ExtService passes to its super constructor, which ties this registration to
        // that service.
        values.put("extension_key", ExtService.EXTENSION_KEY);
        values.put("iconLargeUri", iconHostApp);
        values.put("extensionIconUri", iconExtension);
        values.put("notificationApiVersion",
                getRequiredNotificationApiVersion());
        values.put("packageName", mContext.getPackageName());
        return values;
    }

    @Override
    public boolean isDisplaySizeSupported(int width, int height) {
        // Both sides must match exactly; for example, a display with the right width but a height
        // one pixel off is rejected.
        return width == ExtService.getSupportedControlWidth(mContext)
                && height == ExtService.getSupportedControlHeight(mContext);
    }

    @Override
    public boolean isControlDeviceSupported(DeviceInfo controlDeviceInfo) {

        // Supported if any known tap action or a matching display is present
        for (TapInfo tap : controlDeviceInfo.getTaps()) {
            // The first tap action in 0..2 accepts the device without its displays being checked.
            if (TAPS.contains(tap.getTapAction())) {
                return true;
            }
        }

        for (DisplayInfo display : controlDeviceInfo.getDisplays()) {
            if (isDisplaySizeSupported(display.getWidth(), display.getHeight())) {
                return true;
            }
        }

        // Reached when no tap is accepted and no display has the exact size, including when both
        // lists are empty.
        return false;
    }

    @Override
    public boolean controlInterceptsBackButton() {
        return true;
    }

    @Override
    public int getRequiredControlApiVersion() {
        return 2;
    }

    @Override
    public int getTargetControlApiVersion() {
        return 3;
    }

    @Override
    public boolean supportsLowPowerMode() {
        return true;
    }

}

package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions;

import android.content.Context;
import android.os.Handler;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfoHelper;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;
import com.sonyericsson.extras.liveware.extension.util.registration.TapInfo;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza.ControlManagerSmartWatch2;
import com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.ellis.AudioRecorderControlExtensionElis;
import com.velnenor.androidapp.common.Log;

/**
 * This service selects which control extension to use based on the device
 * detected.
 */
public class ExtService extends ExtensionService {

    public static final String EXTENSION_KEY = "com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza.key";

    /**
     * Creates an {@link ExtService} object with the extension key.
     */
    public ExtService() {
        // The key passed here must stay identical to the one put in the registration values.
        super(EXTENSION_KEY);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.get().d("AudioRecorderControlService: onCreate");
        // The notification is posted each time the service is created and cancelled in onDestroy,
        // so it lasts only while the service runs.
        AuReApp.getNotificationManager().notifyLanguageChange(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AuReApp.getNotificationManager().cancelLanguageNotification();
    }

    @Override
    protected RegistrationInformation getRegistrationInformation() {
        return new ExtRegistrationInformation(this);
    }

    @Override
    protected boolean keepRunningWhenConnected() {
        // Returning false lets the service stop after handling a request instead of staying alive
        // while a device is connected.
        return false;
    }

    @Override
    public ControlExtension createControlExtension(final String hostAppPackageName) {
        ControlExtension controlExtension;

        // The Smart Watch 2 check comes first, so a host with both that screen and tap support
        // gets the Smart Watch 2 control.
        if (DeviceInfoHelper.isSmartWatch2ApiAndScreenDetected(getBaseContext(),
                hostAppPackageName)) {
            controlExtension = new ControlManagerSmartWatch2(getBaseContext(), hostAppPackageName,
                    new Handler());
        } else if (isTapSupportted(hostAppPackageName)) {
            controlExtension = new AudioRecorderControlExtensionElis(hostAppPackageName,
                    getBaseContext());
        } else {
            // A host with neither a Smart Watch 2 screen nor a known tap action gets no control;
            // the exception reaches the caller.
            throw new IllegalArgumentException("No control for: " + hostAppPackageName);
        }

        return controlExtension;
    }

    /**
     * Smart Watch 2 Width.
     *
     * @param context The context.
     * @return The width.
     */
    public static int getSupportedControlWidth(Context context) {
        // Read as pixels, so the exact comparison in ExtRegistrationInformation uses the same
        // units as the reported display.
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_width);
    }

    /**
     * Smart Watch 2 Height.
     *
     * @param context The context.
     * @return The height.
     */
    public static int getSupportedControlHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_height);
    }

    private boolean isTapSupportted(String hostAppPackage) {
        // Any device of the host with one of the known tap actions (0, 1 or 2) is enough.
        for (DeviceInfo deviceInfo : RegistrationAdapter.getHostApplication(getBaseContext(),
                hostAppPackage).getDevices()) {
            for (TapInfo tap : deviceInfo.getTaps()) {
                if (tap.getTapAction() >= 0 && tap.getTapAction() <= 2) {
                    return true;
                }
            }
        }
        return false;
    }

}

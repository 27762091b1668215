/*
 * Stand-in for the host application of the watch accessory extension SDK (the accessory's manager
 * app on the phone), which can't be had here. It plays the host's part of the exchange the
 * extension stand-ins in com.sonyericsson.extras.liveware describe, with plain broadcasts.
 */
package com.sonyericsson.extras.liveware.host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.aef.registration.Registration;

import java.util.ArrayList;
import java.util.List;

/**
 * A host application driving one extension: it asks the extension to register, then starts its
 * control and sends the accessory's touches, taps and keys, all as broadcasts to the extension's
 * package. It keeps what the extension answers: its registration and the images it shows (PNG
 * bytes).
 */
public class HostAppStandIn extends BroadcastReceiver {

    private final Context mContext;
    private final String mHostPackageName;
    private final String mExtensionPackageName;

    private final List<byte[]> mImages = new ArrayList<byte[]>();
    private Bundle mRegistration;

    /**
     * Creates the host and starts listening to the extension's answers.
     *
     * @param context              A context to send and receive broadcasts with.
     * @param hostPackageName      The package name the host sends as its own.
     * @param extensionPackageName The extension's package.
     */
    public HostAppStandIn(Context context, String hostPackageName, String extensionPackageName) {
        mContext = context;
        mHostPackageName = hostPackageName;
        mExtensionPackageName = extensionPackageName;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Registration.Intents.EXTENSION_REGISTER_INTENT);
        filter.addAction(Control.Intents.CONTROL_DISPLAY_DATA_INTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The host is another application, so its receiver takes outside broadcasts.
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    /**
     * Stops listening.
     */
    public void release() {
        mContext.unregisterReceiver(this);
    }

    /**
     * Asks the extension to register.
     *
     * @param controlApiVersion The control API version the host offers.
     * @param devicesJson       The host's accessories, as
     *                          {@link Registration.Intents#EXTRA_HOST_DEVICES} describes.
     */
    public void requestRegistration(int controlApiVersion, String devicesJson) {
        Intent intent = new Intent(Registration.Intents.EXTENSION_REGISTER_REQUEST_INTENT);
        intent.putExtra(Registration.Intents.EXTRA_HOST_CONTROL_API_VERSION, controlApiVersion);
        intent.putExtra(Registration.Intents.EXTRA_HOST_DEVICES, devicesJson);
        send(intent);
    }

    /** Starts the extension's control. */
    public void start() {
        send(new Intent(Control.Intents.CONTROL_START_INTENT));
    }

    /** Brings the control to the foreground. */
    public void resume() {
        send(new Intent(Control.Intents.CONTROL_RESUME_INTENT));
    }

    /** Takes the control out of the foreground. */
    public void pause() {
        send(new Intent(Control.Intents.CONTROL_PAUSE_INTENT));
    }

    /** Stops the control. */
    public void stop() {
        send(new Intent(Control.Intents.CONTROL_STOP_INTENT));
    }

    /**
     * A touch on the accessory's display.
     *
     * @param action One of the {@code Control.Intents.TOUCH_ACTION_} values.
     * @param x      X coordinate, in display pixels.
     * @param y      Y coordinate, in display pixels.
     */
    public void touch(int action, int x, int y) {
        Intent intent = new Intent(Control.Intents.CONTROL_TOUCH_EVENT_INTENT);
        intent.putExtra(Control.Intents.EXTRA_TOUCH_ACTION, action);
        intent.putExtra(Control.Intents.EXTRA_X_POS, x);
        intent.putExtra(Control.Intents.EXTRA_Y_POS, y);
        send(intent);
    }

    /**
     * A tap on the accessory.
     *
     * @param action The accessory's tap action code.
     */
    public void tap(int action) {
        Intent intent = new Intent(Control.Intents.CONTROL_TAP_EVENT_INTENT);
        intent.putExtra(Control.Intents.EXTRA_TAP_ACTION, action);
        send(intent);
    }

    /**
     * A key of the accessory.
     *
     * @param action  One of the {@code Control.Intents.KEY_ACTION_} values.
     * @param keyCode One of the {@code Control.KeyCodes}.
     */
    public void key(int action, int keyCode) {
        Intent intent = new Intent(Control.Intents.CONTROL_KEY_EVENT_INTENT);
        intent.putExtra(Control.Intents.EXTRA_KEY_ACTION, action);
        intent.putExtra(Control.Intents.EXTRA_KEY_CODE, keyCode);
        send(intent);
    }

    /**
     * @return the extras of the extension's registration, or null before it registered.
     */
    public Bundle getRegistration() {
        return mRegistration;
    }

    /**
     * @return the images the extension has shown so far, oldest first, as PNG bytes.
     */
    public List<byte[]> getImages() {
        return mImages;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Registration.Intents.EXTENSION_REGISTER_INTENT.equals(action)) {
            mRegistration = intent.getExtras();
        } else if (Control.Intents.CONTROL_DISPLAY_DATA_INTENT.equals(action)) {
            mImages.add(intent.getByteArrayExtra(Control.Intents.EXTRA_DATA));
        }
    }

    private void send(Intent intent) {
        intent.putExtra(Control.Intents.EXTRA_AHA_PACKAGE_NAME, mHostPackageName);
        if (mRegistration != null) {
            // Once registered, the host names the extension by the key it registered with.
            intent.putExtra(Control.Intents.EXTRA_EXTENSION_KEY,
                    mRegistration.getString(Control.Intents.EXTRA_EXTENSION_KEY));
        }
        intent.setPackage(mExtensionPackageName);
        intent.putExtra(Control.Intents.EXTRA_TIMESTAMP, System.currentTimeMillis());
        mContext.sendBroadcast(intent);
    }
}

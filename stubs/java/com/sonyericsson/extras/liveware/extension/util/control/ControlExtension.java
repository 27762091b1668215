/*
 * Stand-in for the watch accessory extension SDK, which can't be had here. It holds only
 * what this app and the other stand-in classes use, written from their calls.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sonyericsson.extras.liveware.aef.control.Control;

import java.io.ByteArrayOutputStream;

/**
 * The extension's side of one control running on a host application's accessory. The extension
 * service calls the lifecycle and input methods as the host's intents arrive; the control answers
 * with {@link #showBitmap(Bitmap)} and {@link #stopRequest()}, sent to the host as broadcasts.
 */
public abstract class ControlExtension {

    /**
     * The context of the extension.
     */
    protected final Context mContext;

    /**
     * Package name of the host application the control runs on; broadcasts go to it.
     */
    protected final String mHostAppPackageName;

    /**
     * @param context            The context of the extension.
     * @param hostAppPackageName Package name of the host application.
     */
    public ControlExtension(Context context, String hostAppPackageName) {
        mContext = context;
        mHostAppPackageName = hostAppPackageName;
    }

    /**
     * The control starts.
     */
    public void onStart() {
    }

    /**
     * The control is in the foreground on the accessory.
     */
    public void onResume() {
    }

    /**
     * The control has left the foreground.
     */
    public void onPause() {
    }

    /**
     * The control stops.
     */
    public void onStop() {
    }

    /**
     * The control is ended; it gets no more calls.
     */
    public void onDestroy() {
    }

    /**
     * A touch on the accessory's display.
     *
     * @param event The touch.
     */
    public void onTouch(ControlTouchEvent event) {
    }

    /**
     * A tap on an accessory without display.
     *
     * @param action    The accessory's tap action code.
     * @param timeStamp Time of the tap, in milliseconds.
     */
    public void onTap(int action, long timeStamp) {
    }

    /**
     * A key of the accessory.
     *
     * @param action    One of the {@code Control.Intents.KEY_ACTION_} values.
     * @param keyCode   One of the {@code Control.KeyCodes}.
     * @param timeStamp Time of the key event, in milliseconds.
     */
    public void onKey(int action, int keyCode, long timeStamp) {
    }

    /**
     * Sends an image for the accessory's display to the host: the bitmap as PNG bytes in a
     * {@link Control.Intents#CONTROL_DISPLAY_DATA_INTENT}. A null bitmap sends nothing.
     *
     * @param bitmap The image, sized for the display.
     */
    protected void showBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream(256);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = new Intent(Control.Intents.CONTROL_DISPLAY_DATA_INTENT);
        intent.putExtra(Control.Intents.EXTRA_DATA, png.toByteArray());
        sendToHostApp(intent);
    }

    /**
     * Asks the host to stop this control, with a {@link Control.Intents#CONTROL_STOP_REQUEST_INTENT}.
     */
    protected void stopRequest() {
        sendToHostApp(new Intent(Control.Intents.CONTROL_STOP_REQUEST_INTENT));
    }

    private void sendToHostApp(Intent intent) {
        intent.putExtra(Control.Intents.EXTRA_AEA_PACKAGE_NAME, mContext.getPackageName());
        intent.setPackage(mHostAppPackageName);
        mContext.sendBroadcast(intent);
    }
}

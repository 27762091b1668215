/*
 * Stand-in for the SmartWear SWR30 extension SDK, which can't be had here. It holds only what
 * this app uses, written from its calls; the SDK's Dbg and R are in src/main/java.
 */
package com.velnenor.smartwear.swr30;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * One control shown on the SWR30 band. The {@link ExtensionService} creates it when the host
 * application starts it and calls the lifecycle and input methods as the host's messages arrive;
 * the control answers through the host's {@link Messenger} with {@link #MSG_SHOW_IMAGE} and
 * {@link #MSG_SET_AUTO_STOP_MODE}, each carrying {@link #KEY_CONTROL_INSTANCE_ID} in its data.
 * <p>
 * A subclass started by the service needs a public constructor taking (Context, String,
 * Messenger).
 */
public abstract class Control {

    /**
     * Message to the host: show an image; {@link #KEY_IMAGE_DATA} holds the PNG bytes, in the
     * display's portrait orientation.
     */
    public static final int MSG_SHOW_IMAGE = 101;

    /**
     * Message to the host: the control's auto-stop mode, in {@link #KEY_AUTO_STOP_MODE}.
     */
    public static final int MSG_SET_AUTO_STOP_MODE = 102;

    /**
     * String data key: the control instance the message is from or for.
     */
    public static final String KEY_CONTROL_INSTANCE_ID = "control_instance_id";

    /**
     * byte[] data key: a PNG image.
     */
    public static final String KEY_IMAGE_DATA = "image_data";

    /**
     * int data key: the auto-stop mode, passed as the control gave it.
     */
    public static final String KEY_AUTO_STOP_MODE = "auto_stop_mode";

    private static final String LOG_TAG = "Control";

    private final Context mContext;
    private final String mControlInstanceId;
    private final Messenger mMessengerToHostApp;

    /**
     * @param context            The context of the extension.
     * @param controlInstanceId  The id the host gave this control instance.
     * @param messengerToHostApp Where messages to the host go.
     */
    public Control(Context context, String controlInstanceId, Messenger messengerToHostApp) {
        mContext = context;
        mControlInstanceId = controlInstanceId;
        mMessengerToHostApp = messengerToHostApp;
    }

    /**
     * @return the context of the extension.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * @return the id the host gave this control instance.
     */
    protected String getControlInstanceId() {
        return mControlInstanceId;
    }

    /**
     * The control has been created.
     */
    public void onAdded() {
    }

    /**
     * The control is shown.
     */
    public void onStart() {
    }

    /**
     * The control is no longer shown.
     */
    public void onStop() {
    }

    /**
     * The control is ended; it gets no more calls.
     */
    public void onRemoved() {
    }

    /**
     * A tap on the band.
     *
     * @param timestamp Time of the tap, in milliseconds.
     */
    public void onTap(long timestamp) {
    }

    /**
     * A key of the band.
     *
     * @param position  The key's position.
     * @param timestamp Time of the key event, in milliseconds.
     */
    public void onKey(int position, long timestamp) {
    }

    /**
     * The band's battery status.
     *
     * @param charging Whether it charges.
     * @param level    The level, in percent.
     */
    public void onBatteryStatus(boolean charging, int level) {
    }

    /**
     * An error reported by the host.
     *
     * @param errorCode   The code.
     * @param errorString The description.
     */
    public void onError(int errorCode, String errorString) {
    }

    /**
     * The result of setting an alarm on the band.
     *
     * @param resultCode The code.
     */
    public void onSetAlarmResult(int resultCode) {
    }

    /**
     * Draws a laid-out view into a bitmap in the display's portrait orientation: a landscape view
     * is turned a quarter clockwise. The view is measured and laid out again at its size first,
     * so what changed since its last layout (a new text, say) is drawn as it now is.
     *
     * @param view       The view, laid out at the display's size.
     * @param isPortrait Whether the view is in portrait.
     * @return the bitmap, or null when the view has no size.
     */
    protected Bitmap renderView(View view, boolean isPortrait) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap;
        Canvas canvas;
        if (isPortrait) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        } else {
            bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.translate(height, 0);
            canvas.rotate(90);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Sends an image to the host as PNG bytes in a {@link #MSG_SHOW_IMAGE}. A null bitmap sends
     * nothing.
     *
     * @param bitmap The image.
     */
    protected void showImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream(256);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Bundle data = new Bundle();
        data.putByteArray(KEY_IMAGE_DATA, png.toByteArray());
        sendToHostApp(MSG_SHOW_IMAGE, data);
    }

    /**
     * Tells the host the control's auto-stop mode with a {@link #MSG_SET_AUTO_STOP_MODE}.
     *
     * @param mode The mode.
     */
    protected void setAutoStopMode(int mode) {
        Bundle data = new Bundle();
        data.putInt(KEY_AUTO_STOP_MODE, mode);
        sendToHostApp(MSG_SET_AUTO_STOP_MODE, data);
    }

    private void sendToHostApp(int what, Bundle data) {
        if (mMessengerToHostApp == null) {
            Log.w(LOG_TAG, "No host to send message " + what + " to");
            return;
        }
        data.putString(KEY_CONTROL_INSTANCE_ID, mControlInstanceId);
        Message message = Message.obtain(null, what);
        message.setData(data);
        try {
            mMessengerToHostApp.send(message);
        } catch (RemoteException e) {
            Log.w(LOG_TAG, "Host gone, message " + what + " dropped", e);
        }
    }
}

/*
 * Stands between the watch host and one recorder control: the host calls this object, and each
 * lifecycle and input override forwards the call unchanged to the control held in mCurrentControl.
 * The control is built in the constructor with this manager as an argument, and the manager's
 * handler is reachable through getHandler. After onDestroy the reference is null, and every later
 * call is silently ignored.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.velnenor.androidapp.common.Log;

/**
 * The control the host application of a Smart Watch 2 runs. It manages the
 * {@link ManagedControlExtension} shown on the watch, the {@link ControlExtensionCostanza}
 * recorder control, and passes every lifecycle and input call of the host on to it.
 */
public class ControlManagerSmartWatch2 extends ControlExtension {

    /**
     * Handler shared with the managed control.
     */
    private final Handler mHandler;

    /**
     * The managed control shown on the watch; null once the manager is destroyed.
     */
    private ManagedControlExtension mCurrentControl;

    /**
     * Creates the manager and its recorder control.
     *
     * @param context            The context.
     * @param hostAppPackageName Package name of the host application; the control's images go to
     *                           it.
     * @param handler            The handler the managed control posts on.
     */
    public ControlManagerSmartWatch2(Context context, String hostAppPackageName,
            Handler handler) {
        super(context, hostAppPackageName);
        mHandler = handler;
        // The handler is set above, so the control can take it in its constructor.
        mCurrentControl = new ControlExtensionCostanza(context, hostAppPackageName, this,
                new Intent(context, ControlExtensionCostanza.class));
    }

    /**
     * @return the handler shared with the managed control.
     */
    public Handler getHandler() {
        // The field is final, so this stays the handler given to the constructor for the manager's
        // whole life.
        return mHandler;
    }

    @Override
    public void onStart() {
        Log.get().d("ControlManagerSmartWatch2 onStart");
        // The null test covers calls that arrive after onDestroy, when the control is gone.
        if (mCurrentControl != null) {
            mCurrentControl.onStart();
        }
    }

    @Override
    public void onResume() {
        if (mCurrentControl != null) {
            mCurrentControl.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mCurrentControl != null) {
            mCurrentControl.onPause();
        }
    }

    @Override
    public void onStop() {
        if (mCurrentControl != null) {
            mCurrentControl.onStop();
        }
    }

    @Override
    public void onDestroy() {
        Log.get().d("ControlManagerSmartWatch2 onDestroy");
        if (mCurrentControl != null) {
            // The control is destroyed before the reference is cleared, so it gets its own
            // onDestroy exactly once; a second onDestroy finds null and does nothing.
            mCurrentControl.onDestroy();
            // A destroyed manager gets no more calls; later ones are dropped.
            mCurrentControl = null;
        }
    }

    @Override
    public void onTouch(ControlTouchEvent event) {
        if (mCurrentControl != null) {
            // Touch, tap and key events are forwarded as received, with no filtering by action.
            mCurrentControl.onTouch(event);
        }
    }

    @Override
    public void onTap(int action, long timeStamp) {
        if (mCurrentControl != null) {
            mCurrentControl.onTap(action, timeStamp);
        }
    }

    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        if (mCurrentControl != null) {
            mCurrentControl.onKey(action, keyCode, timeStamp);
        }
    }
}

/*
 * Stopping screen shown while a recording finishes: it pushes its layout and ignores taps for 2000
 * ms, after which a tap returns to MainControl. The delay runs on a HandlerThread made in onStart,
 * and onStop quits its looper, so onStart must come before onStop.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Messenger;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.venturus.companion.control.ControlManaged;
import com.velnenor.venturus.companion.control.ControlManager;

public class StoppingRecordingControl extends ControlManaged {
    private Handler mHandler;
    private Looper mLooper;
    private boolean mCanTap;
    public StoppingRecordingControl(Context context, String hostApplicationPackageName, Messenger callback, ControlManager controlManager, Intent intent) {
        super(context, hostApplicationPackageName, callback, controlManager, intent);
        setContentView(R.layout.eugene_stopping_screen, true);
        mCanTap = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        setAutoStopMode(1);
        HandlerThread handlerThread = new HandlerThread("MainScreen Control");
        handlerThread.start();
        mLooper = handlerThread.getLooper();
        mHandler = new Handler(mLooper);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCanTap = true;
            }
        }, 2000);
        sendLayout();
    }

    @Override
    public void onTap(long timestamp) {
        // No recorder call is made here; the tap only switches the watch back to the start screen,
        // which then applies its own 500 ms delay.
        if (mCanTap) {
            mControlManager.startControl(new Intent(getContext(), MainControl.class));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mLooper.quit();
        mLooper = null;
    }

}

/*
 * Start screen for the watch extension: it shows its layout, accepts taps only 500 ms after start,
 * and on tap moves to WaitingConnectionControl and asks for a recording to start. onStart creates
 * a HandlerThread whose looper runs the delayed tap unlock, and onStop quits that looper, so each
 * start/stop pair owns one thread. The start command names EUGENE as both microphone provider and
 * recording device, which RecordingControl later checks to pick its label.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Messenger;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.RecordingDevice;
import com.velnenor.androidapp.audiorecorder.command.StartRecord;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.venturus.companion.control.ControlManaged;
import com.velnenor.venturus.companion.control.ControlManager;

public class MainControl extends ControlManaged {

    private Handler mHandler;
    private Looper mLooper;
    /**
     * Written on the handler thread and read in onTap; it is false from construction until 500 ms
     * after each onStart.
     */
    private boolean mCanTap;

    public MainControl(Context context, String hostApplicationPackageName, Messenger callback, ControlManager controlManager, Intent intent) {
        super(context, hostApplicationPackageName, callback, controlManager, intent);

        setContentView(R.layout.eugene_main_screen, true);
        mCanTap = false;
    }

    @Override
    public void onStart() {
        setAutoStopMode(1);
        super.onStart();
        HandlerThread handlerThread = new HandlerThread("MainScreen Control");
        handlerThread.start();
        mLooper = handlerThread.getLooper();
        mHandler = new Handler(mLooper);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCanTap = true;
            }
        }, 500);
        sendLayout();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null check makes a second onStop, or one that comes without an onStart, do nothing.
        if (mLooper != null) {
            mLooper.quit();
            mLooper = null;
        }
    }

    @Override
    public void onTap(long timestamp) {
        // Taps are ignored until a short delay after the screen starts
        if (!mCanTap) {
            return;
        }
        mControlManager.startControl(new Intent(getContext(), WaitingConnectionControl.class));
        AuReApp.getPermissionHelper().checkPermissionAndExecute(getContext(), new StartRecord(MicrophoneProvider.EUGENE, RecordingDevice.EUGENE));
    }
}

/*
 * Recording screen: onStart sets a label chosen from the current microphone provider, pushes the
 * layout, then starts a HandlerThread that allows taps after 3000 ms. Once taps are allowed, a tap
 * asks the recorder API to stop; this class does not switch control on tap. onStop quits the
 * looper created by onStart, so it expects onStart to have run first.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Messenger;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.venturus.companion.control.ControlManaged;
import com.velnenor.venturus.companion.control.ControlManager;

public class RecordingControl extends ControlManaged {
    private Handler mHandler;
    private Looper mLooper;
    /**
     * Not set in the constructor, so it starts false by Java default and is set true on the
     * handler thread.
     */
    private boolean mCanTap;

    public RecordingControl(Context context, String hostApplicationPackageName, Messenger callback, ControlManager controlManager, Intent intent) {
        super(context, hostApplicationPackageName, callback, controlManager, intent);

        setContentView(R.layout.eugene_recording_screen, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        setAutoStopMode(0);
        final TextView recordingText = (TextView) findViewById(R.id.eugeneRecordingLabel);
        recordingText.setText(getLabelString());
        sendLayout();
        HandlerThread handlerThread = new HandlerThread("Recording Control");
        handlerThread.start();
        mLooper = handlerThread.getLooper();
        mHandler = new Handler(mLooper);

        // Three seconds, longer than the start screen's 500 ms, must pass before a tap can stop
        // the recording.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCanTap = true;
            }
        }, 3000);
    }

    @Override
    public void onStop() {
        super.onStop();
        mLooper.quit();
        mLooper = null;
    }

    @Override
    public void onTap(long timestamp) {
        if (!mCanTap) {
            return;
        }
        AuReApp.getAudioRecorderAPI().stop();
    }

    private String getLabelString() {
        // Example: a recording started from MainControl uses EUGENE and gets the recording label;
        // any other provider gets the on-device label.
        int label = isBluetoothRecording() ? R.string.AURE_EUGENE_RECORDING_LABEL : R.string.AURE_EUGENE_RECORDING_ON_DEVICE_LABEL;
        return getContext().getResources().getString(label);
    }

    private boolean isBluetoothRecording() {
        return AuReApp.getModel().getRecorderModel().getRecorderInfo().getMicrophoneProvider() == MicrophoneProvider.EUGENE;
    }
}

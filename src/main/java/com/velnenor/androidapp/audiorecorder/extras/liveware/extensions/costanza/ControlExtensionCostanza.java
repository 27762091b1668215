/*
 * Runs the recorder's control on the watch. Its adapter turns model data into state objects, and
 * this class holds the current state and forwards input and redraws to it. onStart queues the
 * insertion of an EXTENSION_RUNNING operation into the model and starts the adapter's loader.
 * onStop queues that operation's removal and tears the loader down. The adapter installs each new
 * state through setState, which gives the state an initial time string, redraws it and resumes it.
 * Touches go to TouchButton, and the back key goes to the current state first.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.model.OperationModel;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.common.Log;
import com.velnenor.androidapp.common.command.CommandQueue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Costanza data extension.
 */
public class ControlExtensionCostanza extends DataControlExtension {

    private final ControlAdapter mAdapter;
    private AudioRecorderState mCurrentState;

    private CommandQueue mCommandQueue;

    public final DateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Cleared in onDestroy, so bitmaps that arrive later from states or updaters are dropped
     * instead of sent to the watch.
     */
    private boolean mIsAlive = true;

    /**
     * @param context The context.
     * @param extensionKey The extension key
     * @param controlManager the control manager
     * @param intent the register intent
     */
    public ControlExtensionCostanza(Context context, String extensionKey, ControlManagerSmartWatch2 controlManager, Intent intent) {
        super(context, extensionKey, controlManager, intent);
        Log.get().d("AudioRecorderControlExtension constructor");

        // getLoaderManager creates this extension's loader manager on first use, so it exists
        // before the adapter needs it.
        mAdapter = new ControlAdapter(context, getLoaderManager(), this);
        mCommandQueue = new CommandQueue(context, false, null);
        mCurrentState = null;
    }

    @Override
    public void handleBroadcast(Intent intent) {
    }

    @Override
    public void onTouch(ControlTouchEvent event) {
        // Touch handling is left entirely to TouchButton's static dispatch.
        TouchButton.onTouch(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.get().d("AudioRecorderControlSmartWatch onDestroy");
        mIsAlive = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The model write goes through the command queue instead of running inline. The matching
        // removal is queued the same way in onStop.
        createExtensionOperation();
        mAdapter.initLoader();
        Log.get().d("AudioRecorderControlSmartWatch onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        removeExtensionOperation();
        // Besides the loader, this also stops the adapter's time and player updaters.
        mAdapter.destroyLoader();
        Log.get().d("AudioRecorderControlSmartWatch onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.get().d("AudioRecorderControlSmartWatch onResume");

        if (mCurrentState != null) {
            // A state installed while the extension was in the background is resumed so it can
            // refresh the watch.
            mCurrentState.resume();
        }
    }

    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        // Back key (7) released (1)
        if (keyCode == 7 && action == 1) {
            if (mCurrentState != null) {
                // A state returns false when it does not consume back, and then the extension asks
                // to stop. Back with no state at all also stops it.
                if (!mCurrentState.onBackPressed()) {
                    stopRequest();
                }
            } else {
                stopRequest();
            }
        }
    }

    /**
     * Sets the state for the extension.
     *
     * @param state the new state
     */
    public void setState(AudioRecorderState state) {
        // Accepts null. In that case the state is only cleared and nothing is drawn.
        mCurrentState = state;

        if (mCurrentState != null) {
            // The recorder's elapsed time is always used here, even for the playback state. The
            // player updater replaces it on its next tick.
            int secondsElapsed = AuReApp.getAudioRecorderAPI().getElapsedTime();

            Calendar cal = mDateFormat.getCalendar();
            cal.clear();
            cal.set(Calendar.SECOND, secondsElapsed);
            String time = mDateFormat.format(cal.getTime());

            if (mCurrentState != null) {
                mCurrentState.setRecordingTime(time);
                mCurrentState.updateLayout();
            }

            mCurrentState.setRecordingTime(time);
            mCurrentState.resume();
        }
    }

    /**
     * Gets the state of the extension.
     *
     * @return the current state.
     */
    public AudioRecorderState getState() {
        return mCurrentState;
    }

    @Override
    protected void showBitmap(Bitmap bitmap) {
        if (mIsAlive) {
            super.showBitmap(bitmap);
        }
    }

    /**
     * Creates the extension operation in the model.
     */
    private void createExtensionOperation() {
        mCommandQueue.add(new CommandQueue.Command() {
            @Override
            public boolean run() {
                OperationModel operationModel = AuReApp.getModel().getOperationModel();
                Entry entry = new Entry();
                Operation operation = new Operation();
                entry.setProviderType(ProviderType.PUBLIC);
                // Marks in the operation model that the watch extension is running, under the
                // PUBLIC provider.
                operation.setOperationType(OperationType.EXTENSION_RUNNING);
                operation.setRequestId(0);
                operation.setOperationStatus(OperationStatus.RUNNING);
                operation.setProviderType(ProviderType.PUBLIC);
                operation.setUri(entry.getUri());

                operationModel.insert(operation);
                return true;
            }

            @Override
            public void onFinish(boolean success) {
            }
        });
    }

    /**
     * Removes the extension operation from the model.
     */
    private void removeExtensionOperation() {
        mCommandQueue.add(new CommandQueue.Command() {
            @Override
            public boolean run() {
                // Removes by type and provider, matching the fields set on the operation inserted
                // at start.
                AuReApp.getModel().getOperationModel().removeOperation(OperationType.EXTENSION_RUNNING, ProviderType.PUBLIC);
                return true;
            }

            @Override
            public void onFinish(boolean success) {
            }
        });
    }
}

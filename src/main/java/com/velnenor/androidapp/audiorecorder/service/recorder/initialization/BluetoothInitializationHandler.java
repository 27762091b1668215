/*
 * Blocks recording setup until the shared Bluetooth manager reports a connection, and turns a
 * failed or dropped connection into an AudioRecorderException. prepare and onResumeRecording
 * request the connection, while release and onPauseRecording hand it back. The requesting thread
 * waits on a semaphore, and the three listener callbacks record the outcome in mResult and then
 * release that semaphore. Nothing is written to or read from a Parcel, so a handler rebuilt from
 * one starts with no request outstanding.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder.initialization;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.bluetooth.BluetoothManager;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.InitializationHandler;

import java.util.concurrent.Semaphore;

/**
 * Initialization handler for bluetooth devices.
 */
public class BluetoothInitializationHandler implements InitializationHandler, BluetoothManager.BluetoothListener {

    public static final Parcelable.Creator<BluetoothInitializationHandler> CREATOR =
            new Parcelable.Creator<BluetoothInitializationHandler>() {
                @Override
                public BluetoothInitializationHandler createFromParcel(Parcel in) {
                    return new BluetoothInitializationHandler(in);
                }

                @Override
                public BluetoothInitializationHandler[] newArray(int size) {
                    return new BluetoothInitializationHandler[size];
                }
            };

    /**
     * Holds the handshake between the blocked requester and the manager callbacks.
     */
    private final Semaphore mRequestSemaphore = new Semaphore(1);

    private boolean mIsScoRequested;
    private boolean mResult;

    /**
     * Constructor.
     */
    public BluetoothInitializationHandler() {
        // do nothing
    }

    public BluetoothInitializationHandler(Parcel in) {
        // do nothing
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // do nothing
    }

    private void requestBluetoothConnection() throws AudioRecorderException {
        mIsScoRequested = true;
        // The semaphore starts with one permit, so draining it first makes the acquire below wait
        // for this request's callback instead of passing at once.
        mRequestSemaphore.drainPermits();
        AuReApp.getBluetoothManager().requestBluetoothConnection(this);
        try {
            // There is no timeout of its own here; only a callback or an interrupt ends the wait.
            mRequestSemaphore.acquire();
        } catch (InterruptedException e) {
            // do nothing
        }
        if (!mResult) {
            throw new AudioRecorderException("Bluetooth connection failed!");
        }
    }

    private void releaseBluetoothConnection() {
        // The flag turns a second release into a no-op, so pausing and then releasing asks the
        // manager to release only once.
        if (mIsScoRequested) {
            AuReApp.getBluetoothManager().requestBluetoothRelease(this);
            mIsScoRequested = false;
        }
    }

    @Override
    public void prepare(Context context, Entry entry)
            throws AudioRecorderException {
        requestBluetoothConnection();
    }

    @Override
    public void release() throws AudioRecorderException {
        releaseBluetoothConnection();
    }

    @Override
    public void onPauseRecording() throws AudioRecorderException {
        releaseBluetoothConnection();
    }

    @Override
    public void onResumeRecording() throws AudioRecorderException {
        requestBluetoothConnection();
    }

    @Override
    public void onBluetoothConnected() {
        // mResult is set before the permit is released so the woken requester reads this outcome.
        mResult = true;
        mRequestSemaphore.release();
    }

    @Override
    public void onBluetoothDisconnected() {
        mResult = false;
        mRequestSemaphore.release();
    }

    @Override
    public void onBluetoothConnectionFailed() {
        mResult = false;
        mRequestSemaphore.release();
    }
}

/*
 * Makes recording wait until a Bluetooth connection is up, asked for through the app's
 * BluetoothManager, and hands the connection back while recording is paused or released. A request
 * blocks the calling thread on a one-permit semaphore until one of the three BluetoothListener
 * callbacks stores the outcome and releases a permit. A negative outcome becomes an
 * AudioRecorderException. Resume requests the connection again.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder;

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
 * Inits and release bluetooth connections during recording.
 */
public class BluetoothInitializationHandler implements InitializationHandler,
        BluetoothManager.BluetoothListener {

    /**
     * Starts with one permit, but each request drains it first, so only a release from a callback
     * can wake the waiting request.
     */
    private final Semaphore mRequestSemaphore = new Semaphore(1);

    /**
     * True from the start of a request until the connection is handed back, so release is sent
     * only once and only after a request.
     */
    private boolean mIsScoRequested;

    private boolean mResult;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    private void requestBluetoothConnection() throws AudioRecorderException {
        mIsScoRequested = true;
        // Drops permits left by earlier callbacks, for example a disconnect after the last
        // request, so acquire does not return on a stale outcome.
        mRequestSemaphore.drainPermits();
        AuReApp.getBluetoothManager().requestBluetoothConnection(this);
        try {
            mRequestSemaphore.acquire();
        } catch (InterruptedException e) {
        }
        // Set by whichever callback released the permit; only onBluetoothConnected sets it true.
        if (!mResult) {
            throw new AudioRecorderException("Bluetooth connection failed!");
        }
    }

    private void releaseBluetoothConnection() {
        // The flag is set before the request, so a failed request is still followed by a release
        // call on the next pause or release.
        if (mIsScoRequested) {
            AuReApp.getBluetoothManager().requestBluetoothRelease(this);
            mIsScoRequested = false;
        }
    }

    @Override
    public void prepare(Context context, Entry entry) throws AudioRecorderException {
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

    public static final Parcelable.Creator<BluetoothInitializationHandler> CREATOR
    = new Parcelable.Creator<BluetoothInitializationHandler>() {
        public BluetoothInitializationHandler createFromParcel(Parcel in) {
            return new BluetoothInitializationHandler(in);
        }

        public BluetoothInitializationHandler[] newArray(int size) {
            return new BluetoothInitializationHandler[size];
        }
    };

    /**
     * writeToParcel writes nothing, so a handler rebuilt from a Parcel starts with no request
     * pending.
     */
    public BluetoothInitializationHandler() {
    }

    public BluetoothInitializationHandler(Parcel in) {
    }

}

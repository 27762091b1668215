/*
 * Manages one Bluetooth headset voice-recognition audio link through a four-state machine
 * (DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING). A connection request registers a receiver
 * for headset audio-state broadcasts, asks the default adapter for a headset profile proxy and
 * starts mTimer. When the proxy arrives, voice recognition starts on the connected device whose
 * address matches mBluetoothAddress. An audio-connected broadcast marks the link CONNECTED and
 * notifies connection listeners; if onTick runs first while not yet connected, the link is torn
 * down and those listeners are told it failed.
 */
package com.velnenor.androidapp.audiorecorder.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.handler.Updater;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link BluetoothManager} is used to access Bluetooth resources from the {@link com.velnenor.androidapp.audiorecorder.model.Model Model}.
 */
public class BluetoothManager implements Updater.OnTickListener {
    /**
     * Second lock, taken inside the instance monitor that the public request methods already hold.
     */
    private final Object mLock;

    private BluetoothState mState;
    private BluetoothHeadset mHeadset;
    /**
     * Compared case-insensitively with each connected device's address; if empty, it is filled
     * from settings on a connect request from DISCONNECTED.
     */
    private String mBluetoothAddress;

    /**
     * Connection listeners hear connected or failed, and disconnection listeners hear
     * disconnected; each list is cleared after notifying, so a queued listener hears at most one
     * outcome.
     */
    private final List<BluetoothListener> mConnectionListeners;
    private final List<BluetoothListener> mDisconnectionListeners;

    private interface BluetoothProfileConnectionLimits {
        /** Time to wait for the audio connection to be confirmed before failing. */
        long WAIT_FOR_CONNECTION_CONFIRMATION_TIME_MILLIS = 3000; //3 sec
    }

    private final Updater mTimer;
    @Override
    public void onTick() {
        // If audio was confirmed, only the timer is stopped; otherwise DISCONNECTING is set first
        // so the guard in releaseBluetoothConnection passes, pending connection listeners get a
        // failure, and the receiver is unregistered.
        if (mState != BluetoothState.CONNECTED) {
            mState = BluetoothState.DISCONNECTING;
            releaseBluetoothConnection();
            notifyBluetoothFailed();
            mState = BluetoothState.DISCONNECTED;
            if (mRegistered) {
                mContext.unregisterReceiver(mHeadsetStateReceiver);
                mRegistered = false;
            }
        }
        mTimer.stop();
    }

    @Override
    public void onUiTick() {
        //do nothing
    }

    private boolean mRegistered = false;
    private final Context mContext;
    private final BroadcastReceiver mHeadsetStateReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the receiver was unregistered are ignored.
            if (!mRegistered) {
                return;
            }

            // The default of -1 matches no case, so a broadcast without this extra changes
            // nothing.
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);

            switch(state) {
                case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                    // disconnect stops voice recognition, notifies disconnection listeners and
                    // sets DISCONNECTED before the receiver is removed.
                    disconnect();
                    unregister();
                    break;
                case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                    // Connection listeners are notified before the state becomes CONNECTED.
                    notifyBluetoothConnected();
                    mState = BluetoothState.CONNECTED;
                    break;
                case BluetoothHeadset.STATE_AUDIO_CONNECTING:
                    //do nothing
                    break;
            }
        }

        private void unregister() {
            if (mRegistered) {
                mContext.unregisterReceiver(mHeadsetStateReceiver);
                mRegistered = false;
            }
        }
    };

    private BluetoothProfile.ServiceListener mHeadsetServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public synchronized void onServiceConnected(int profile, BluetoothProfile proxy) {
            // The proxy arrives asynchronously; if a release or onTick has moved the state away
            // from CONNECTING in the meantime, the proxy is closed at once instead of kept.
            if (mState != BluetoothState.CONNECTING) {
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                return;
            }
            mHeadset = (BluetoothHeadset) proxy;
            List<BluetoothDevice> devices = mHeadset.getConnectedDevices();
            for (BluetoothDevice device : devices) {
                // Only the first matching device gets voice recognition; with no match nothing
                // starts and the link never reaches CONNECTED.
                if (device.getAddress().equalsIgnoreCase(mBluetoothAddress)) {
                    mHeadset.startVoiceRecognition(device);
                    break;
                }
            }
        }

        @Override
        public synchronized void onServiceDisconnected(int profile) {
            // With mHeadset null, disconnect and closeVoiceRecognitionAudioStream make no proxy
            // calls.
            mHeadset = null;
        }
    };

    public BluetoothManager(Context context) {
        mContext = context;
        mState = BluetoothState.DISCONNECTED;
        mConnectionListeners = new ArrayList<>();
        mDisconnectionListeners = new ArrayList<>();
        mLock = new Object();
        // This object is the timer's listener, so onTick runs on the timer's schedule, configured
        // with the 3000 ms confirmation limit.
        mTimer = new Updater(this, BluetoothProfileConnectionLimits.WAIT_FOR_CONNECTION_CONFIRMATION_TIME_MILLIS);
    }

    /**
     * Requests a Bluetooth connection.
     * @param listener A {@link BluetoothListener BluetoothListener} listener to
     * be notified of the outcome of this call (or <code>null</code>).
     */
    public synchronized void requestBluetoothConnection(BluetoothListener listener) {
        synchronized (mLock) {
            // Any state other than DISCONNECTED turns this call into a release, so two calls
            // toggle: from DISCONNECTED the first begins connecting, and a second call while
            // CONNECTING or CONNECTED releases, with its listener queued for disconnection
            // instead.
            switch (mState) {
                case DISCONNECTED:
                    mState = BluetoothState.CONNECTING;
                    if (listener != null) {
                        mConnectionListeners.add(listener);
                    }
                    // An address set through setBluetoothAddress takes precedence over the one
                    // stored in settings.
                    if (TextUtils.isEmpty(mBluetoothAddress)) {
                        mBluetoothAddress = AuReApp.getModel().getSettingsModel().getBluetoothAddress();
                    }
                    startBluetoothConnection();
                    break;
                default:
                    requestBluetoothRelease(listener);
                    break;
            }
        }
    }

    /**
     * Releases a Bluetooth connection.
     * @param listener A {@link BluetoothListener BluetoothListener} listener to
     * be notified of the outcome of this call (or <code>null</code>).
     */
    public synchronized void requestBluetoothRelease(BluetoothListener listener) {
        synchronized (mLock) {
            switch (mState) {
                case CONNECTED:
                case CONNECTING:
                case DISCONNECTING:
                    // Must be set before releaseBluetoothConnection, which with
                    // closeVoiceRecognitionAudioStream returns early unless the state is
                    // DISCONNECTING.
                    mState = BluetoothState.DISCONNECTING;
                    if (listener != null) {
                        mDisconnectionListeners.add(listener);
                    }
                    releaseBluetoothConnection();
                    break;
                case DISCONNECTED:
                    //do nothing
                    break;
            }
        }
    }

    private void disconnect() {
        // Only a CONNECTED link with a proxy is closed here; every other state goes through
        // releaseBluetoothConnection, which acts only in DISCONNECTING.
        if (mState == BluetoothState.CONNECTED && mHeadset != null) {
            List<BluetoothDevice> devices = mHeadset.getConnectedDevices();
            for (BluetoothDevice device : devices) {
                if (device.getAddress().equalsIgnoreCase(mBluetoothAddress)) {
                    mHeadset.stopVoiceRecognition(device);
                    break;
                }
            }
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, mHeadset);
        } else {
            releaseBluetoothConnection();
        }
        // Whichever branch ran, disconnection listeners are notified and the state ends
        // DISCONNECTED.
        notifyBluetoothDisconnected();
        mState = BluetoothState.DISCONNECTED;
    }

    private synchronized void startBluetoothConnection() {
        if (mState != BluetoothState.CONNECTING) {
            return;
        }
        if (!mRegistered) {
            // mRegistered guards registration because Android's unregisterReceiver throws for a
            // receiver that is not registered.
            mContext.registerReceiver(mHeadsetStateReceiver, new IntentFilter(
                    BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));
            mRegistered = true;
        }
        openVoiceRecognitionAudioStream();
        // The timer starts after the proxy request, so onTick can fail the attempt if no
        // audio-connected broadcast follows.
        mTimer.start();
    }

    private synchronized void releaseBluetoothConnection() {
        if (mState != BluetoothState.DISCONNECTING) {
            return;
        }

        // closeVoiceRecognitionAudioStream moves the state to DISCONNECTED only when a proxy is
        // held.
        closeVoiceRecognitionAudioStream();
        notifyBluetoothDisconnected();
    }

    private synchronized void forceReleaseBluetoothConnection() {
        mState = BluetoothState.DISCONNECTING;
        closeVoiceRecognitionAudioStream();
        notifyBluetoothDisconnected();
    }

    /**
     * Used to set the Bluetooth device physical address.
     * @param address Physical address to the device we want to connect to.
     */
    public synchronized void setBluetoothAddress(String address) {
        // Read on the next connect request and when matching devices in the proxy callbacks.
        mBluetoothAddress = address;
    }

    private synchronized void notifyBluetoothDisconnected() {
        // Iterates listeners queued by requestBluetoothRelease, then clears them so later
        // disconnections do not repeat the call.
        for (BluetoothListener listener : mDisconnectionListeners) {
            listener.onBluetoothDisconnected();
        }
        mDisconnectionListeners.clear();
    }

    private synchronized void notifyBluetoothFailed() {
        // Listeners queued by requestBluetoothConnection; cleared so a later retry starts with a
        // fresh list.
        for (BluetoothListener listener : mConnectionListeners) {
            listener.onBluetoothConnectionFailed();
        }
        mConnectionListeners.clear();
    }

    private synchronized void notifyBluetoothConnected() {
        for (BluetoothListener listener : mConnectionListeners) {
            listener.onBluetoothConnected();
        }
        mConnectionListeners.clear();
    }

    private synchronized void openVoiceRecognitionAudioStream() {
        if (mState != BluetoothState.CONNECTING) {
            return;
        }
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getProfileProxy returns false when the proxy cannot be requested; the release then moves
        // CONNECTING to DISCONNECTING without queuing a listener.
        if (!mBluetoothAdapter.getProfileProxy(mContext, mHeadsetServiceListener, BluetoothProfile.HEADSET)) {
            requestBluetoothRelease(null);
        }
    }

    private synchronized void closeVoiceRecognitionAudioStream() {
        // Requires both a held proxy and the DISCONNECTING state, so calls from other states are
        // no-ops.
        if (mHeadset == null || mState != BluetoothState.DISCONNECTING) {
            return;
        }
        // Voice recognition is stopped on the matching device before the proxy is closed.
        List<BluetoothDevice> devices = mHeadset.getConnectedDevices();
        for (BluetoothDevice device : devices) {
            if (device.getAddress().equalsIgnoreCase(mBluetoothAddress)) {
                mHeadset.stopVoiceRecognition(device);
                break;
            }
        }
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, mHeadset);
        mState = BluetoothState.DISCONNECTED;
    }

    /**
     * Interface definition for a listener to be notified of changes in connection status with Bluetooth.
     */
    public interface BluetoothListener {
        /**
         * Called after successfully connecting to a Bluetooth audio device.
         */
        void onBluetoothConnected();

        /**
         * Called after an error occurred while connecting to a Bluetooth audio device.
         */
        void onBluetoothConnectionFailed();

        /**
         * Called after successfully disconnecting from a Bluetooth audio device.
         */
        void onBluetoothDisconnected();
    }

    /**
     * DISCONNECTED is the initial state set in the constructor.
     */
    private enum BluetoothState {
        DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING
    };
}

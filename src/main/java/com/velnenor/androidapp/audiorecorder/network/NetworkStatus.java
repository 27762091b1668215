/*
 * Tracks whether a usable network is up by listening for connectivity broadcasts on the
 * application context. The constructor registers the receiver and reads the active network once.
 * Each broadcast refreshes the Wi-Fi and mobile flags and updates a suspended flag on transitions.
 * Whether mobile data counts is read from settings at each check, so a mode change takes effect
 * without a new broadcast.
 */
package com.velnenor.androidapp.audiorecorder.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velnenor.androidapp.audiorecorder.AuReApp;

/**
 * Keeps track of the network that is available.
 */
public class NetworkStatus {

    private boolean mIsWifiConnected;
    private boolean mIsMobileConnected;
    private boolean mIsSuspended;

    private final Context mContext;
    private final NetworkReceiver mNetworkReceiver;

    /**
     * A BroadcastReceiver that tracks connectivity changes.
     */
    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Availability is sampled before the flags are refreshed, so the old and new states
            // can be compared.
            boolean hasNetwork = isNetworkAvailable();

            updateConnectionFlags();

            // Are we switching from wifi/mobile to Disconnected or other?
            if (hasNetwork && !isNetworkAvailable()) {
                // Suspended is only set on a drop from available to unavailable. It starts false,
                // so isConnected reports true until a loss is seen.
                mIsSuspended = true;
            } else if (isNetworkAvailable() && mIsSuspended) {
                // Are we switching from Disconnected to an available network?
                mIsSuspended = false;
            }
        }

        public boolean isConnected() {
            return !mIsSuspended;
        }

        /**
         * Unregisters the network receiver.
         */
        public void unregisterNetworkReceiver() {
            if (mNetworkReceiver != null) {
                mContext.unregisterReceiver(mNetworkReceiver);
            }
        }
    }

    public NetworkStatus(Context context) {
        mContext = context.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkReceiver = new NetworkReceiver();
        mContext.registerReceiver(mNetworkReceiver, intentFilter);
        updateConnectionFlags();
    }

    /**
     * Check if any of the configured networks is available.
     *
     * @return True if a network is available.
     */
    public boolean isNetworkAvailable() {
        // Wi-Fi alone is enough; mobile counts only in WIFI_AND_MOBILE_DATA mode.
        boolean isMobileAllowed = AuReApp.getModel().getSettingsModel()
                .getDataTransferMode() == DataTransferMode.WIFI_AND_MOBILE_DATA;
        return mIsWifiConnected
                || (isMobileAllowed && mIsMobileConnected);
    }

    private void updateConnectionFlags() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        // Only the active network is examined; any other connected type, or no connection, leaves
        // both flags false.
        if (activeInfo != null && activeInfo.isConnected()) {
            mIsWifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
            mIsMobileConnected = activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        } else {
            mIsWifiConnected = false;
            mIsMobileConnected = false;
        }
    }
}

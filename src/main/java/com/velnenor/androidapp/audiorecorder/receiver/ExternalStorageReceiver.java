/*
 * Refreshes the SD card storage provider whenever any broadcast reaches this receiver, without
 * looking at the intent's action or extras.
 */
package com.velnenor.androidapp.audiorecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;

public class ExternalStorageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AuReApp.getProviderManager().refresh(ProviderType.SDCARD);
    }
}

/*
 * Forwards each broadcast from the host application to ExtService by retargeting the received
 * intent, so the service gets the original action and extras, and starts it as a foreground
 * service.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.velnenor.androidapp.common.Log;

/**
 * Handler of incoming messages from Smart Extension.
 */
public class ExtReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.get().d("onReceive: " + intent.getAction());

        intent.setClass(context, ExtService.class);
        ContextCompat.startForegroundService(context, intent);
    }
}

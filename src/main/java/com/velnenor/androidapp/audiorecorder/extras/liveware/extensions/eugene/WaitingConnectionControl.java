/*
 * Waiting screen shown after a tap on the start or paused screen; it only pushes its layout on
 * start. onTap is empty, so taps do nothing here, and no code in this class moves away from the
 * screen.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.venturus.companion.control.ControlManaged;
import com.velnenor.venturus.companion.control.ControlManager;

public class WaitingConnectionControl extends ControlManaged {

    public WaitingConnectionControl(Context context, String hostApplicationPackageName, Messenger callback, ControlManager controlManager, Intent intent) {
        super(context, hostApplicationPackageName, callback, controlManager, intent);

        setContentView(R.layout.eugene_waiting_connection_screen, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        setAutoStopMode(1);
        sendLayout();
    }

    @Override
    public void onTap(long timestamp) {
    }
}

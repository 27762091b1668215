/*
 * Screen shown when ControlAdapter reaches INSUFFICIENT_SPACE. It sends the insufficient-space
 * layout on start, and any tap stops the recorder and switches to MainControl.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.venturus.companion.control.ControlManaged;
import com.velnenor.venturus.companion.control.ControlManager;

public class InsufficientSpaceControl extends ControlManaged {

    public InsufficientSpaceControl(Context context, final String hostAppPackageName,
                                    final Messenger messenger, final ControlManager controlManager,
                                    final Intent intent) {
        super(context, hostAppPackageName, messenger, controlManager, intent);
        // The layout is set once in the constructor and sent to the device on each onStart.
        this.setContentView(R.layout.eugene_insufficient_space_screen, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        setAutoStopMode(1);
        this.sendLayout();
    }

    @Override
    public void onTap(long timeStamp) {
        AuReApp.getAudioRecorderAPI().stop();
        // MainControl is started right after stop is requested, without going through
        // ControlAdapter.
        mControlManager.startControl(new Intent(getContext(), MainControl.class));
    }
}

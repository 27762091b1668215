/*
 * Paused screen: onStart fills the label with the paused text and pushes the layout, and any tap
 * switches to WaitingConnectionControl and resumes the recorder.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.venturus.companion.control.ControlManaged;
import com.velnenor.venturus.companion.control.ControlManager;

public class PausedRecordingControl extends ControlManaged {
    public PausedRecordingControl(Context context, String hostApplicationPackageName, Messenger callback, ControlManager controlManager, Intent intent) {
        super(context, hostApplicationPackageName, callback, controlManager, intent);
        setContentView(R.layout.eugene_paused_recording_screen, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        setAutoStopMode(0);
        // The label is set before sendLayout so the pushed layout already carries the text.
        final TextView pausedText = (TextView) findViewById(R.id.eugenePausedLabel);
        pausedText.setText(getContext().getResources().getString(R.string.AURE_EUGENE_PAUSED_LABEL));
        sendLayout();
    }

    @Override
    public void onTap(long timestamp) {
        // Unlike the other controls, taps here are never delayed, and the screen change is
        // requested before resume is called.
        mControlManager.startControl(new Intent(getContext(), WaitingConnectionControl.class));
        AuReApp.getAudioRecorderAPI().resume();
    }
}

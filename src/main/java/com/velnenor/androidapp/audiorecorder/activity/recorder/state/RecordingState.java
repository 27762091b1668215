/*
 * Shows the recorder while it is capturing audio: StateFactory returns it for the RECORDING
 * status. updateUI starts the volume meter updates, offers pause and stop, hides record and
 * resume, and switches the view flipper to the recording details bar. Clicks on pause and stop
 * call the recorder API directly.
 */
package com.velnenor.androidapp.audiorecorder.activity.recorder.state;

import android.content.Context;
import android.view.View;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderViewHolder;
import com.velnenor.androidapp.audiorecorder.activity.recorder.SnackbarController;
import com.velnenor.androidapp.audiorecorder.activity.recorder.view.RecorderUpdater;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

/**
* This state implementation represents the state that the recorder
* is in while it is recording audio.
*/
public final class RecordingState implements RecorderState {
    /**
     * Index of the recording details child in the view flipper, equal to PausedState's constant
     * and to SnackbarController's details index.
     */
    public static final int DETAILS_BAR_INDEX = 1;

    private static RecordingState sInstance;

    private RecordingState() {
    }

    /**
     * Returns the one instance of RecordingState.
     *
     * @return state instance
     */
    public static RecordingState getInstance() {
        // Created on the first request; later requests reuse it.
        if (sInstance == null) {
            sInstance = new RecordingState();
        }
        return sInstance;
    }

    @Override
    public void updateUI(Context context, RecorderViewHolder viewHolder, Entry lastRecorded,
                         RecorderUpdater updater, SnackbarController snackbarController) {
        // This is the only state here that starts the updater; every other state stops it, so the
        // meter runs only while recording.
        updater.start();

        if (viewHolder.micIcon != null) {
            viewHolder.micIcon.setEnabled(true);
        }
        viewHolder.recordButton.setEnabled(false);
        viewHolder.recordButton.setVisibility(View.GONE);
        viewHolder.stopButton.setEnabled(true);
        viewHolder.stopButton.setFocusable(true);
        viewHolder.stopButton.setVisibility(View.VISIBLE);
        viewHolder.pauseButton.setEnabled(true);
        viewHolder.pauseButton.setVisibility(View.VISIBLE);
        viewHolder.resumeButton.setEnabled(false);
        viewHolder.resumeButton.setVisibility(View.GONE);
        // Only the activation is set here; the timer text is not touched, unlike the paused and
        // stopped states, which set it from a value.
        if (viewHolder.recordingTime != null) {
            viewHolder.recordingTime.setActivated(true);
        }

        // Switching to child 1 replaces whatever the flipper showed, including a
        // finished-recording snackbar still on screen.
        viewHolder.viewFlipper.setViewFlipperChild(context, DETAILS_BAR_INDEX);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Pause and stop are the only handled ids; any other view does nothing.
            case R.id.pause_button:
                AuReApp.getAudioRecorderAPI().pause();
                break;
            case R.id.stop_button:
                AuReApp.getAudioRecorderAPI().stop();
                break;
            default:
                break;
        }
    }
}

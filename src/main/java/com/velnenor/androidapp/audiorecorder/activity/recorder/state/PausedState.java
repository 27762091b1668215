/*
 * Shows the recorder while a recording is paused: it reads the elapsed time from the recorder API,
 * stops the volume meter updates and shows the timer frozen at that value. Stop and resume are
 * offered, record and pause are hidden, and the flipper shows the recording details bar. Clicks on
 * resume and stop call the recorder API directly instead of posting an event.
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
import com.velnenor.androidapp.audiorecorder.text.TimerFormatter;

/**
* This state implementation represents a state that the recorder
* is in while paused.
*/
public final class PausedState implements RecorderState {
    /**
     * Index of the recording details child in the view flipper; the same value SnackbarController
     * uses for that bar.
     */
    public static final int DETAILS_BAR_INDEX = 1;

    private static PausedState sInstance;

    private PausedState() {
    }

    /**
     * Returns the one instance of PausedState.
     *
     * @return state instance
     */
    public static PausedState getInstance() {
        // Lazily built; every call after the first returns the same object.
        if (sInstance == null) {
            sInstance = new PausedState();
        }
        return sInstance;
    }

    @Override
    public void updateUI(Context context, RecorderViewHolder viewHolder, Entry lastRecorded,
                         RecorderUpdater updater, SnackbarController snackbarController) {
        // Read before the updater stops, so the frozen timer shows the value the recorder reports
        // at the moment of the refresh.
        int elapsed = AuReApp.getAudioRecorderAPI().getElapsedTime();

        updater.stop();

        if (viewHolder.micIcon != null) {
            viewHolder.micIcon.setEnabled(true);
        }
        viewHolder.recordButton.setEnabled(true);
        // Record is enabled yet GONE, so it cannot be clicked until another state shows it again.
        viewHolder.recordButton.setVisibility(View.GONE);
        viewHolder.stopButton.setEnabled(true);
        viewHolder.stopButton.setFocusable(true);
        viewHolder.stopButton.setVisibility(View.VISIBLE);
        viewHolder.pauseButton.setEnabled(false);
        viewHolder.pauseButton.setVisibility(View.GONE);
        viewHolder.resumeButton.setEnabled(true);
        viewHolder.resumeButton.setVisibility(View.VISIBLE);
        if (viewHolder.recordingTime != null) {
            // The elapsed value is multiplied by 1000 before formatting; for example 75 becomes
            // formatInterval(75000).
            viewHolder.recordingTime.setText(TimerFormatter.formatInterval(elapsed * 1000));
            // Stays activated while paused, matching RecordingState, so only the stopped-like
            // states deactivate the timer.
            viewHolder.recordingTime.setActivated(true);
        }

        // Keeps the recording details bar shown, so pausing does not return to the mode and
        // quality buttons.
        viewHolder.viewFlipper.setViewFlipperChild(context, DETAILS_BAR_INDEX);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.resume_button:
                // The API is called directly; the state change that follows is expected to arrive
                // as a new state whose updateUI refreshes the screen.
                AuReApp.getAudioRecorderAPI().resume();
                break;
            case R.id.stop_button:
                AuReApp.getAudioRecorderAPI().stop();
                break;
            default:
                // Other view ids, including record and pause, are ignored while paused.
                break;
        }
    }
}

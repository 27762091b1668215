/*
 * Shows the recorder right after a recording ended normally: StateFactory picks it when the status
 * is STOPPED and a last recorded entry exists. updateUI stops the volume meter updates, makes only
 * the record button usable and zeroes the timer, then asks SnackbarController to show the
 * auto-dismissing snackbar with the saved recording's name. A click on record posts a recording
 * request on the EventBus, so another part of the program starts the recording.
 */
package com.velnenor.androidapp.audiorecorder.activity.recorder.state;

import android.content.Context;
import android.view.View;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderViewHolder;
import com.velnenor.androidapp.audiorecorder.activity.recorder.SnackbarController;
import com.velnenor.androidapp.audiorecorder.activity.recorder.view.RecorderUpdater;
import com.velnenor.androidapp.audiorecorder.event.OnRequestRecording;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.text.TimerFormatter;

import de.greenrobot.event.EventBus;

/**
* This state implementation represents a state that the recorder
* is in when it has finished normally.
*/
public final class FinishedState implements RecorderState {
    private static FinishedState sInstance;

    private FinishedState() {
    }

    /**
     * Returns the one instance of FinishedState.
     * @return state instance
     */
    public static FinishedState getInstance() {
        // First call creates the instance; every later call returns it.
        if (sInstance == null) {
            sInstance = new FinishedState();
        }
        return sInstance;
    }

    @Override
    public void updateUI(Context context, RecorderViewHolder viewHolder, Entry lastRecorded,
                         RecorderUpdater updater, SnackbarController snackbarController) {
        updater.stop();

        if (viewHolder.micIcon != null) {
            viewHolder.micIcon.setEnabled(false);
        }
        // Record is the only enabled button, so the user can start a new recording at once.
        viewHolder.recordButton.setEnabled(true);
        viewHolder.recordButton.setVisibility(View.VISIBLE);
        viewHolder.stopButton.setEnabled(false);
        viewHolder.stopButton.setFocusable(false);
        viewHolder.stopButton.setVisibility(View.VISIBLE);
        viewHolder.pauseButton.setEnabled(false);
        viewHolder.pauseButton.setVisibility(View.GONE);
        viewHolder.resumeButton.setEnabled(false);
        viewHolder.resumeButton.setVisibility(View.GONE);
        // Deactivating the timer before resetting its text matches StoppedState, so both states
        // leave the timer the same way.
        viewHolder.recordingTime.setActivated(false);
        viewHolder.recordingTime.setText(TimerFormatter.formatInterval(0));

        // updateUI is given lastRecorded separately from the data StateFactory checked, so it is
        // tested again; with null no snackbar shows and only the controls are reset.
        if (lastRecorded != null) {
            // showSnackbar switches the flipper to the snackbar child and starts the shared
            // countdown, which drives the auto dismissal.
            snackbarController.showSnackbar(lastRecorded.getSimpleName());
        }

    }

    @Override
    public void onClick(View view) {
        // Only record_button has a case; every other view id falls through to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.record_button:
                // restart recording using mobile microphone
                // we publish a start recording request
                EventBus.getDefault().post(new OnRequestRecording(MicrophoneProvider.MOBILE));
                break;
            default:
                break;
        }
    }
}

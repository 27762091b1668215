/*
 * Shows the recorder idle and ready to record: StateFactory picks it when the status is STOPPED
 * with no last recorded entry and no pending save. updateUI stops the volume meter updates,
 * enables only the record button, zeroes the timer and drops the recording details bar. A click on
 * record posts a recording request on the EventBus, which starts recording elsewhere with the
 * phone's microphone.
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
* is in when it's ready to record.
*/
public final class StoppedState implements RecorderState {
    private static StoppedState sInstance;

    private StoppedState() {
    }

    /**
     * Returns the one instance of StoppedState.
     * @return state instance
     */
    public static StoppedState getInstance() {
        // Lazily created on the first call and shared afterwards.
        if (sInstance == null) {
            sInstance = new StoppedState();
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
        // Same button layout as FinishedState: record enabled and visible, stop visible but
        // disabled, pause and resume gone.
        viewHolder.recordButton.setEnabled(true);
        viewHolder.recordButton.setVisibility(View.VISIBLE);
        viewHolder.stopButton.setEnabled(false);
        viewHolder.stopButton.setFocusable(false);
        viewHolder.stopButton.setVisibility(View.VISIBLE);
        viewHolder.pauseButton.setEnabled(false);
        viewHolder.pauseButton.setVisibility(View.GONE);
        viewHolder.resumeButton.setEnabled(false);
        viewHolder.resumeButton.setVisibility(View.GONE);
        // No null check on recordingTime here, unlike in PausedState and RecordingState.
        viewHolder.recordingTime.setActivated(false);
        viewHolder.recordingTime.setText(TimerFormatter.formatInterval(0));

        // cancelDetailsSnackbar only acts when the flipper shows the details bar (child 1); it
        // cancels the countdown and returns to the mode and quality buttons. A finished-recording
        // snackbar (child 2) is left as it is.
        snackbarController.cancelDetailsSnackbar();
    }

    @Override
    public void onClick(View view) {
        // Only record_button is handled; clicks on any other view do nothing in this state.
        switch (view.getId()) {
            case R.id.record_button:
                // start recording using mobile microphone
                // we publish a start recording request
                EventBus.getDefault().post(new OnRequestRecording(MicrophoneProvider.MOBILE));
                break;
            default:
                break;
        }
    }
}

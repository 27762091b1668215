/*
 * Picker-screen state for when nothing is recording and no entry waits to be chosen. updateUI
 * stops the updater, leaves only the record button usable, resets the recording time, start time
 * and countdown to zero and cancels the details snackbar. onClick reacts only to the record
 * button, posting a RECORD PickerEvent to the default EventBus. Apart from the shared instance it
 * keeps no fields, so repeated calls leave no data behind.
 */
package com.velnenor.androidapp.audiorecorder.activity.picker.recorder.state;

import android.content.Context;
import android.view.View;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.picker.event.PickerEvent;
import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderViewHolder;
import com.velnenor.androidapp.audiorecorder.activity.recorder.SnackbarController;
import com.velnenor.androidapp.audiorecorder.activity.recorder.state.RecorderState;
import com.velnenor.androidapp.audiorecorder.activity.recorder.view.RecorderUpdater;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.text.TimerFormatter;

import de.greenrobot.event.EventBus;

/**
 *
 * A stopped state, telling that all recordings are stopped (no entry).
 */
public final class StoppedState implements RecorderState {

    private static StoppedState sInstance;

    private StoppedState() {
    }

    /**
     * Creates the one instance on first call and returns it afterwards; StateFactory hands out
     * this same object each time.
     */
    public static StoppedState getInstance() {
        if (sInstance == null) {
            sInstance = new StoppedState();
        }
        return sInstance;
    }

    @Override
    public void updateUI(Context context, RecorderViewHolder viewHolder, Entry entry,
            RecorderUpdater updater, SnackbarController snackbarController) {

        updater.stop();
        if (viewHolder.micIcon != null) {
            viewHolder.micIcon.setEnabled(false);
        }

        // Same control layout as FinishedState: record enabled, stop visible but disabled and
        // unfocusable, pause and resume GONE.
        viewHolder.recordButton.setEnabled(true);
        viewHolder.recordButton.setVisibility(View.VISIBLE);
        viewHolder.stopButton.setEnabled(false);
        viewHolder.stopButton.setFocusable(false);
        viewHolder.stopButton.setVisibility(View.VISIBLE);
        viewHolder.pauseButton.setEnabled(false);
        viewHolder.pauseButton.setVisibility(View.GONE);
        viewHolder.resumeButton.setEnabled(false);
        viewHolder.resumeButton.setVisibility(View.GONE);
        if (viewHolder.recordingTime != null) {
            viewHolder.recordingTime.setActivated(false);
            viewHolder.recordingTime.setText(TimerFormatter.formatInterval(0));
        }

        // The countdown bar is reset only inside this check, which relies on startTime and
        // finalCountdown being present together.
        if (viewHolder.startTime != null) {
            // Writes zeroes to the start time.
            viewHolder.startTime.setText(TimerFormatter.formatInterval(0));
            viewHolder.startTime.setActivated(false);
            // Set the final countdown to zero.
            viewHolder.finalCountdown.setProgress(0);
        }

        // Clear details snackbar
        snackbarController.cancelDetailsSnackbar();
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view fall through the switch without posting.
        switch (v.getId()) {
            case R.id.record_button:
                EventBus.getDefault().post(new PickerEvent(v.getId(),PickerEvent.EventType.RECORD));
                break;
        }
    }
}

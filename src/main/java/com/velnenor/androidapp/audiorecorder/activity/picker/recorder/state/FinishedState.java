/*
 * Picker-screen state shown after a recording has stopped and left an entry that is not yet chosen
 * or discarded. updateUI stores that entry, resets the controls and timers to zero, pins a
 * snackbar with the entry's simple name and makes this object the click listener of the done and
 * discard buttons. onClick then turns presses into EventBus posts. One shared instance keeps the
 * entry, so updateUI must run before done is pressed, or the event carries null or an older entry.
 */
package com.velnenor.androidapp.audiorecorder.activity.picker.recorder.state;

import android.content.Context;
import android.view.View;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.picker.event.OnPickFileEvent;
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
 * A finished state, telling that there's a recorded entry, which hasn't been chosen or discarded.
 */
public final class FinishedState implements RecorderState {

    private static FinishedState sInstance;
    /**
     * Entry from the latest updateUI call, handed to OnPickFileEvent on a done click; every
     * refresh overwrites it, with null too.
     */
    private Entry mEntry;

    private FinishedState() {
    }

    /**
     * Lazily builds the single instance on first call and returns that same object afterwards, so
     * mEntry is shared by every user of this state.
     */
    public static FinishedState getInstance() {
        if (sInstance == null) {
            sInstance = new FinishedState();
        }
        return sInstance;
    }

    @Override
    public void updateUI(Context context, RecorderViewHolder viewHolder, Entry entry,
            RecorderUpdater updater, SnackbarController snackbarController) {

        mEntry = entry;
        updater.stop();
        if (viewHolder.micIcon != null) {
            viewHolder.micIcon.setEnabled(false);
        }

        // Record stays usable so a new recording can start; stop is shown but disabled and
        // unfocusable, while pause and resume are removed from layout with GONE.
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

        if (entry != null) {
            // Setup the snackbar
            snackbarController.showPinnedSnackbar(entry.getSimpleName());
        }

        // Listen for the done and discard buttons
        viewHolder.confirmDoneButton.setOnClickListener(this);
        viewHolder.confirmDiscardButton.setOnClickListener(this);

        // finalCountdown is reset only inside this check, so the layout is expected to hold
        // startTime and finalCountdown together.
        if (viewHolder.startTime != null) {
            // Writes zeroes to the start time.
            viewHolder.startTime.setText(TimerFormatter.formatInterval(0));
            viewHolder.startTime.setActivated(false);
            // Set the final countdown to zero.
            viewHolder.finalCountdown.setProgress(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Record and discard both post a PickerEvent with the clicked view's id, differing
            // only in type RECORD or FINISH; other ids post nothing.
            case R.id.record_button:
                EventBus.getDefault().post(new PickerEvent(v.getId(),PickerEvent.EventType.RECORD));
                break;
            case R.id.button_done:
                EventBus.getDefault().post(new OnPickFileEvent(mEntry));
                break;
            case R.id.button_discard:
                EventBus.getDefault().post(new PickerEvent(v.getId(),PickerEvent.EventType.FINISH));
                break;
        }
    }
}

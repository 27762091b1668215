/*
 * Shows the recorder as locked while it starts or finishes work: StateFactory returns it for
 * INITIALIZING, FINALIZING, and for STOPPED while a save operation is still pending. updateUI
 * stops the volume meter updates and shows the record and stop buttons but disables them, so the
 * user sees the layout and cannot act. One shared instance is created on first request.
 */
package com.velnenor.androidapp.audiorecorder.activity.recorder.state;

import android.content.Context;
import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderViewHolder;
import com.velnenor.androidapp.audiorecorder.activity.recorder.SnackbarController;
import com.velnenor.androidapp.audiorecorder.activity.recorder.view.RecorderUpdater;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.text.TimerFormatter;

/**
* This state implementation represents the state the recorder is in
* when blocked while finishing something.
*/
public final class BlockedState implements RecorderState {
    private static BlockedState sInstance;

    private BlockedState() {
    }

    /**
     * Returns the one instance of BlockedState.
     * @return state instance
     */
    public static BlockedState getInstance() {
        // Created lazily on the first call; every later call returns that same object, so the
        // state holds no per-screen data.
        if (sInstance == null) {
            sInstance = new BlockedState();
        }
        return sInstance;
    }

    @Override
    public void updateUI(Context context, RecorderViewHolder viewHolder, Entry lastRecorded,
                         RecorderUpdater updater, SnackbarController snackbarController) {
        // Stops volume meter updates first so no update reaches a screen that is now blocked.
        updater.stop();

        if (viewHolder.micIcon != null) {
            viewHolder.micIcon.setEnabled(false);
        }
        // Record and stop remain VISIBLE but disabled, keeping the layout the same as in the
        // stopped state while no click has any effect.
        viewHolder.recordButton.setEnabled(false);
        viewHolder.recordButton.setVisibility(View.VISIBLE);
        viewHolder.stopButton.setEnabled(false);
        viewHolder.stopButton.setFocusable(false);
        viewHolder.stopButton.setVisibility(View.VISIBLE);
        viewHolder.pauseButton.setEnabled(false);
        viewHolder.pauseButton.setVisibility(View.GONE);
        viewHolder.resumeButton.setEnabled(false);
        viewHolder.resumeButton.setVisibility(View.GONE);
        if (viewHolder.recordingTime != null) {
            // The interval 0 gives the timer text for zero elapsed time.
            viewHolder.recordingTime.setText(TimerFormatter.formatInterval(0));
            viewHolder.recordingTime.setActivated(false);
        }
    }

    /**
     * Every click is ignored while blocked.
     */
    @Override
    public void onClick(View view) {
        // Disabled...
    }
}

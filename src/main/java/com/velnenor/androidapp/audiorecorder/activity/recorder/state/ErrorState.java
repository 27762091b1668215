/*
 * Shows the recorder after a recording failed or was reset: StateFactory returns it for the ERROR
 * status. updateUI stops the volume meter updates, disables every control and zeroes the timer,
 * then shows an error dialog when the context is an activity that can host one. A single shared
 * instance serves every screen, and clicks do nothing.
 */
package com.velnenor.androidapp.audiorecorder.activity.recorder.state;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.message.ErrorDialogFragment;
import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderViewHolder;
import com.velnenor.androidapp.audiorecorder.activity.recorder.SnackbarController;
import com.velnenor.androidapp.audiorecorder.activity.recorder.view.RecorderUpdater;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.text.TimerFormatter;

/**
 * This state implementation represents an error state. The recorder
 * might have record something but the operation has failed or been
 * reset by the system.
 */
public final class ErrorState implements RecorderState {
    private static ErrorState sInstance;

    private ErrorState() {
    }

    /**
     * Returns the one instance of ErrorState.
     *
     * @return state instance
     */
    public static ErrorState getInstance() {
        // Lazily created on first use; later calls hand back the same instance.
        if (sInstance == null) {
            sInstance = new ErrorState();
        }
        return sInstance;
    }

    @Override
    public void updateUI(Context context, RecorderViewHolder viewHolder, Entry lastRecorded,
                         RecorderUpdater updater, SnackbarController snackbarController) {
        updater.stop();

        // Unlike the other states, micIcon and recordingTime are not null-checked here, so the
        // layout must contain both views.
        viewHolder.micIcon.setEnabled(false);

        viewHolder.recordButton.setEnabled(false);
        viewHolder.recordButton.setVisibility(View.VISIBLE);
        viewHolder.stopButton.setEnabled(false);
        viewHolder.stopButton.setFocusable(false);
        viewHolder.stopButton.setVisibility(View.VISIBLE);
        viewHolder.pauseButton.setEnabled(false);
        // INVISIBLE rather than GONE, so pause and resume still take their space and the row keeps
        // the width it had while recording.
        viewHolder.pauseButton.setVisibility(View.INVISIBLE);
        viewHolder.resumeButton.setEnabled(false);
        viewHolder.resumeButton.setVisibility(View.INVISIBLE);
        viewHolder.recordingTime.setText(TimerFormatter.formatInterval(0));
        viewHolder.recordingTime.setActivated(false);

        // The dialog needs a support fragment manager, so a plain Context, such as an application
        // context, gets no dialog while the widgets are still reset. Each call with an
        // AppCompatActivity shows the dialog again.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = ((AppCompatActivity) context);
            String message = context.getString(R.string.AURE_DIALOG_MSG_ERROR_RECORDING);
            ErrorDialogFragment.show(activity.getSupportFragmentManager(), message, null);
        }
    }

    /**
     * No control reacts while the recorder is in error.
     */
    @Override
    public void onClick(View view) {
        // Disabled...
    }
}

/*
 * Picker-screen layout for recordings without a positive limit: it shows the running recording
 * time and hides start time, end time and countdown bar, ignoring the audio format and limit.
 */
package com.velnenor.androidapp.audiorecorder.activity.picker.state;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderViewHolder;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;

/**
 * A recording state for recordings without a limit
 */
public final class UnlimitedState implements PickerState {

    private static UnlimitedState sInstance;

    private UnlimitedState() {
    }

    public static UnlimitedState getInstance() {
        if (sInstance == null) {
            sInstance = new UnlimitedState();
        }
        return sInstance;
    }

    @Override
    public void updateUI(RecorderViewHolder holder, AudioFormat audioFormat, long recordLimit) {

        if (holder.recordingTime != null) {
            holder.recordingTime.setVisibility(View.VISIBLE);
        }

        // endTime and finalCountdown are hidden only when startTime exists, so the three are
        // expected to appear together in a layout.
        if (holder.startTime != null) {
            holder.startTime.setVisibility(View.INVISIBLE);
            holder.endTime.setVisibility(View.INVISIBLE);
            holder.finalCountdown.setVisibility(View.INVISIBLE);
        }
    }

}

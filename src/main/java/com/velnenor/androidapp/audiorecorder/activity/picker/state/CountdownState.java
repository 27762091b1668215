/*
 * Picker-screen layout for a recording with a positive record limit: it swaps the running time
 * view for start time, end time and a countdown bar sized from the audio format's estimate for
 * that limit.
 */
package com.velnenor.androidapp.audiorecorder.activity.picker.state;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderViewHolder;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.text.TimerFormatter;

/**
 * A recording state for timed recordings
 */
public final class CountdownState implements PickerState {

    private static CountdownState sInstance;

    private CountdownState() {
    }

    public static CountdownState getInstance() {
        if (sInstance == null) {
            sInstance = new CountdownState();
        }
        return sInstance;
    }

    @Override
    public void updateUI(RecorderViewHolder holder, AudioFormat audioFormat, long recordLimit) {
        holder.recordingTime.setVisibility(View.INVISIBLE);
        holder.startTime.setVisibility(View.VISIBLE);
        holder.endTime.setVisibility(View.VISIBLE);
        holder.finalCountdown.setVisibility(View.VISIBLE);
        // These views are used without null checks, so the layout must have them. An estimate of
        // 90 gives a bar maximum of 90 and an end label of formatInterval(90000).
        long timerMaxInSeconds = audioFormat.getEstimatedTime((short) 1, recordLimit);
        holder.finalCountdown.setMax((int) (timerMaxInSeconds));
        holder.endTime.setText(TimerFormatter.formatInterval(timerMaxInSeconds * 1000L));
    }

}

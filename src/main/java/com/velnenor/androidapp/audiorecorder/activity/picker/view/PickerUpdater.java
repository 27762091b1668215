/*
 * Adds countdown progress to the shared RecorderUpdater tick: each UI tick runs the base update
 * first, then sets the countdown bar from the recorder's elapsed time. updatePickerState picks
 * which text view receives the running time, matching the state chosen by PickerStateFactory.
 */
package com.velnenor.androidapp.audiorecorder.activity.picker.view;

import com.velnenor.androidapp.audiorecorder.activity.picker.state.CountdownState;
import com.velnenor.androidapp.audiorecorder.activity.picker.state.PickerState;
import com.velnenor.androidapp.audiorecorder.activity.picker.state.UnlimitedState;
import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderViewHolder;
import com.velnenor.androidapp.audiorecorder.activity.recorder.view.RecorderUpdater;
import com.velnenor.androidapp.audiorecorder.activity.recorder.view.RecordingTimeUpdater;

/**
 * Handles updating the progressbar
 * and the current recording time in a picker recorder.
 */
public class PickerUpdater extends RecorderUpdater {

    private RecorderViewHolder mViewHolder;
    private final RecorderCountdownUpdater mCountdownUpdater;

    /**
     * Creates a new instance with the given time view target.
     *
     * @param target Target for progress bar updater.
     */
    public PickerUpdater(RecorderViewHolder target) {
        super(target);
        mViewHolder = target;
        mCountdownUpdater = new RecorderCountdownUpdater(mViewHolder.finalCountdown);
    }

    @Override
    public void onUiTick() {
        super.onUiTick();
        if (mCountdownUpdater != null) {
            mCountdownUpdater.updateTime();
        }
    }

    public void updatePickerState(PickerState state) {

        // CountdownState writes the running time into startTime and UnlimitedState into
        // recordingTime; any other PickerState keeps the current time updater.
        if (state instanceof CountdownState) {
            setRecordingTimeUpdater(new RecordingTimeUpdater(mViewHolder.startTime));
        } else if (state instanceof UnlimitedState) {
            setRecordingTimeUpdater(new RecordingTimeUpdater(mViewHolder.recordingTime));
        }
    }
}

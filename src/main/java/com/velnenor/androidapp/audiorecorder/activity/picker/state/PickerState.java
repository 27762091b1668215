package com.velnenor.androidapp.audiorecorder.activity.picker.state;

import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderViewHolder;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;

/**
 * An interface defining actions for the state given.
 */
public interface PickerState {
    
    /**
     * Updates the UI to fit the state of the Recorder.
     *
     * @param viewHolder the view holder associated with the recorder view
     * @param audioFormat the format of the recorded audio file
     * @param recordLimit the record limit of the audio file
     */
    void updateUI(RecorderViewHolder viewHolder, AudioFormat audioFormat, long recordLimit);

}

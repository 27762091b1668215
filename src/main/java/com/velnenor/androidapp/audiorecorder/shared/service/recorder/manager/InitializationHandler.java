package com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager;

import android.content.Context;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

/*
 * Interface used by the audio manager for handling the recording initialization.
 */
public interface InitializationHandler extends Parcelable {

    // Initializes and sets up the audio manager.
    public void prepare(Context context, Entry newEntry) throws AudioRecorderException;

    // Stops any call to the audio manager and performs any necessary cleanup.
    public void release() throws AudioRecorderException;

    // Handle any setup for resuming recording.
    public void onResumeRecording() throws AudioRecorderException;

    // Handle any pausing needed.
    // Ultimately the recording process should be paused.
    public void onPauseRecording() throws AudioRecorderException;
}

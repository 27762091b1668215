package com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager;

import android.content.Context;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;

/*
 * Interface used by the audio manager for handling the recording information.
 */
public interface RecorderStatusHandler extends Parcelable {

    // Fires when the current audio entry has been changed.
    public void onEntryChanged(Entry newEntry);

    // Fires when the status of the recorder has changed, such as resuming or stopping.
    public void onStatusChanged(RecorderStatus status, Context context);
}

/*
 * Snapshot built by RecorderLoader and read by RecorderAdapter in one update; its fields are
 * public and filled directly.
 */
package com.velnenor.androidapp.audiorecorder.activity.recorder;

import com.velnenor.androidapp.audiorecorder.activity.resources.AudioFormatResource;
import com.velnenor.androidapp.audiorecorder.activity.resources.AudioModeResource;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;

public class RecorderData {

    public RecorderStatus status;

    public Entry entry;

    public AudioModeResource mode;

    public AudioFormatResource audioFormat;

    /**
     * Entry returned by the first save operation the loader finds; null when there is none.
     */
    public Entry lastRecordedEntry;

    public Operation saveOperation;

    public MicrophoneProvider microphoneProvider;

}

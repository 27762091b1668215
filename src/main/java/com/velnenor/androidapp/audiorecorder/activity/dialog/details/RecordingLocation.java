package com.velnenor.androidapp.audiorecorder.activity.dialog.details;

/**
 * Holds the current recording location.
 */
public class RecordingLocation {

    /**
     * Null when no external location is set; the adapter then shows no path.
     */
    public String recordingLocation;

    public RecordingLocation() {

    }
}

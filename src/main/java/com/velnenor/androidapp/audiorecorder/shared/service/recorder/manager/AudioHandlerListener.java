package com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager;

/*
 * Interface for listening to events from the different recording handlers.
 */
public interface AudioHandlerListener {

    /*
     * The handler has finished its work and recording can start/restart
     */
    public void onAudioHandlingFinish();

    /*
     * Inform that the recording should be stopped.
     */
    public void onStopRecordingRequested();
}

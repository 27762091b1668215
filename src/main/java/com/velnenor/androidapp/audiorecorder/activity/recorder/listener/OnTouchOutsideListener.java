package com.velnenor.androidapp.audiorecorder.activity.recorder.listener;

/**
 * The Listener Interface for handling the event when the user touches the outside
 * of the recorder detail view.
 */
public interface OnTouchOutsideListener {

    /**
     * The user touches outside of the recorder detail view.
     */
    void onTouchOutside();
}

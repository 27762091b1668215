package com.velnenor.androidapp.audiorecorder.activity.recorder.listener;

/**
 * The Listener Interface for handling the event when the recorder detail dialog
 * is dismissed.
 */
public interface OnDialogDismissedListener {

    /**
     * The recorder detail dialog is dismissed.
     *
     * @param isCreate
     *          True if a new recording is created, otherwise False is set.
     */
    void onDialogDismissed(boolean isCreate);
}

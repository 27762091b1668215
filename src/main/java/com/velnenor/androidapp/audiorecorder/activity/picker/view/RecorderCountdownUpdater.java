package com.velnenor.androidapp.audiorecorder.activity.picker.view;

import android.widget.ProgressBar;

import com.velnenor.androidapp.audiorecorder.AuReApp;

/**
 * Handles updating the progressbar
 * in the recorder UI.
 */
public class RecorderCountdownUpdater {

    private final ProgressBar mProgressBar;

    /**
     * Creates a new instance with the given time view target.
     *
     * @param target Target for progress bar updater.
     */
    public RecorderCountdownUpdater(ProgressBar target) {
        mProgressBar = target;
    }

    /**
     * Updates the progress bar with the elapsed recording time.
     */
    public void updateTime() {
        // A layout may lack the progress bar, in which case each tick does nothing.
        if (mProgressBar != null) {
            // Elapsed time is set as progress directly, so it must use the same unit as the
            // maximum set in CountdownState.
            int elapsedTime = AuReApp.getAudioRecorderAPI().getElapsedTime();
            mProgressBar.setProgress(elapsedTime);
        }
    }
}

package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import android.graphics.Bitmap;

/**
 * State notifier interface.
 */
public interface IStateListener {

    /**
     * Called whenever layout should be updated.
     *
     * @param bitmap The bitmap
     */
    void onUpdateLayoutRequest(Bitmap bitmap);

    /**
     * Called whenever we should go to the next state.
     * @param newState The new state
     */
    void onNextState(ControlAdapter.ControlState newState);
}

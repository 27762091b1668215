package com.velnenor.androidapp.audiorecorder.activity.recorder.state;

import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderData;

/**
 * This class represents a state factory that retrieves the state that corresponds
 * to the current state of the application.
 */
public final class StateFactory {

    private StateFactory() {
        // Private constructor to hide public...
    }

    /**
     * Returns the proper state class for the given state.
     *
     * @param data an instance of RecorderData
     * @return the implementation of RecorderState
     */
    public static RecorderState create(RecorderData data) {
        // Stays null for any status not listed, so callers must handle a null state.
        RecorderState state = null;
        switch (data.status) {
            case RECORDING:
                state = RecordingState.getInstance();
                break;
            case PAUSED:
                state = PausedState.getInstance();
                break;
            case INITIALIZING:
            case FINALIZING:
                state = BlockedState.getInstance();
                break;
            case ERROR:
                state = ErrorState.getInstance();
                break;
            case STOPPED:
                // A finished entry wins over a pending save; while a save is still pending without
                // an entry the UI stays blocked.
                if (data.lastRecordedEntry != null) {
                    state = FinishedState.getInstance();
                } else if (data.saveOperation != null) {
                    state = BlockedState.getInstance();
                } else {
                    state = StoppedState.getInstance();
                }
                break;
            default:
                break;
        }
        return state;
    }
}

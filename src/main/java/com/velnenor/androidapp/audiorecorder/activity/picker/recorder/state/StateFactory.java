/*
 * Maps the recorder's current status to the singleton state that draws the picker recorder UI,
 * with a stopped status refined by getStoppedState.
 */
package com.velnenor.androidapp.audiorecorder.activity.picker.recorder.state;

import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderData;
import com.velnenor.androidapp.audiorecorder.activity.recorder.state.BlockedState;
import com.velnenor.androidapp.audiorecorder.activity.recorder.state.PausedState;
import com.velnenor.androidapp.audiorecorder.activity.recorder.state.RecorderState;
import com.velnenor.androidapp.audiorecorder.activity.recorder.state.RecordingState;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;

// CHECKSTYLE:OFF No constructor required in final class.
public final class StateFactory {

    private StateFactory() {
    }

    // CHECKSTYLE:ON
    public static RecorderState create(RecorderData recorderData) {
        RecorderState state = null;
        switch (recorderData.status) {
            case RECORDING:
                // A recording gets the normal recording state only when its microphone provider is
                // PICKER; any other provider shows the blocked state.
                state = recorderData.microphoneProvider != MicrophoneProvider.PICKER
                        ? BlockedState.getInstance() : RecordingState.getInstance();
                break;
            case PAUSED:
                state = PausedState.getInstance();
                break;
            case STOPPED:
                state = getStoppedState(recorderData);
                break;
            case INITIALIZING:
            case FINALIZING:
            case ERROR:
                state = BlockedState.getInstance();
                break;
            // Any status not listed leaves state null, so callers must handle a null result.
            default:
                break; // null
        }

        return state;
    }

    private static RecorderState getStoppedState(RecorderData data) {
        final RecorderState state;
        // The order sets precedence: with both a last recorded entry and a pending save operation,
        // the entry wins and FinishedState is returned; blocked only when there is no entry but a
        // save is pending.
        if (data.lastRecordedEntry != null) {
            state = FinishedState.getInstance();
        } else if (data.saveOperation != null) {
            state = BlockedState.getInstance();
        } else {
            state = StoppedState.getInstance();
        }
        return state;
    }

}

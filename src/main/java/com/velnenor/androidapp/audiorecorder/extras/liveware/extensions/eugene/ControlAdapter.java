/*
 * Turns each recorder snapshot into the control screen shown on the watch. update maps the
 * recorder status and last operation to a State, checking low space first, then FINALIZING,
 * STOPPED, INITIALIZING, RECORDING and PAUSED. onStateChange then starts the matching control
 * through the ControlManager. The current state and the last known entry carry over between
 * updates.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import android.content.Context;
import android.content.Intent;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.smartwear.swr30.Control;
import com.velnenor.venturus.companion.control.ControlManager;

public class ControlAdapter {

    /**
     * Each state maps to one control class in onStateChange; STOPPING is always followed at once
     * by IDLE, so mState never rests on it.
     */
    private static enum State {
        IDLE,
        PAUSED,
        RECORDING,
        STOPPING,
        BLOCKED,
        INSUFFICIENT_SPACE,
    }

    public static final String CURRENT_AUDIO_EXTRA = "CurrentEntry";

    private final ControlManager mControl;

    private State mState;

    /**
     * Last non-null entry seen; later snapshots without an entry keep it, and it is passed to
     * RecordingControl, so it is null until an entry first arrives.
     */
    private Entry mEntry;

    public ControlAdapter(ControlManager control) {
        mControl = control;
        mState = State.IDLE;
        mEntry = null;
    }

    public void update(Context context, RecorderDetails details) {
        if (details.entry != null) {
            mEntry = details.entry;
        }

        // Low space is shown only when the operation's message is NO_LEFT_SPACE; other LOW_SPACE
        // operations fall through to the status checks.
        if (isCurrentOperationLowSpace(details)
                && details.operation.getMessage() == OperationMessage.NO_LEFT_SPACE) {
            onStateChange(State.INSUFFICIENT_SPACE);
        } else if (details.recorderInfo.getStatus() == RecorderStatus.FINALIZING
                && mState != State.IDLE) {
            onStateChange(State.STOPPING);
            onStateChange(State.IDLE);
        } else if (details.recorderInfo.getStatus() == RecorderStatus.STOPPED) {
            // A stop seen from RECORDING or PAUSED passes through the stopping screen; from any
            // other state it goes straight to IDLE.
            if (mState == State.RECORDING || mState == State.PAUSED) {
                onStateChange(State.STOPPING);
                onStateChange(State.IDLE);
            } else {
                onStateChange(State.IDLE);
            }
        } else if (details.recorderInfo.getStatus() == RecorderStatus.INITIALIZING) {
            // INITIALIZING shows WaitingConnectionControl.
            onStateChange(State.BLOCKED);
        } else if (details.recorderInfo.getStatus() ==
                RecorderStatus.RECORDING) {
            onStateChange(State.RECORDING);
        } else if (details.recorderInfo.getStatus() ==
                RecorderStatus.PAUSED) {
            onStateChange(State.PAUSED);
        } else {
            onStateChange(State.IDLE);
        }
    }

    private void onStateChange(State newState) {
        // IDLE and PAUSED controls are restarted even when the state is unchanged
        if (mState == newState &&
                newState != State.IDLE && newState != State.PAUSED) {
            // So a repeated RECORDING, BLOCKED or INSUFFICIENT_SPACE snapshot does not restart its
            // control.
            return;
        }

        mState = newState;
        switch (mState) {
            case IDLE: {
                startControl(
                        MainControl.class);
                break;
            }

            case BLOCKED: {
                startControl(WaitingConnectionControl.class);
                break;
            }

            case STOPPING: {
                startControl(
                        StoppingRecordingControl.class);
                break;
            }

            case INSUFFICIENT_SPACE: {
                startControl(InsufficientSpaceControl.class);
                break;
            }

            case RECORDING: {
                // Only the recording screen receives the entry, under CURRENT_AUDIO_EXTRA.
                startControlWithEntryAsExtra(RecordingControl.class);
                break;
            }

            case PAUSED: {
                startControl(
                        PausedRecordingControl.class);
                break;
            }
        }
    }

    private boolean isCurrentOperationLowSpace(RecorderDetails details) {
        // A snapshot with no operation is never treated as low space.
        return details.operation != null &&
                details.operation.getOperationType() == OperationType.LOW_SPACE;
    }

    private void startControlWithEntryAsExtra(Class<? extends Control> controlClass) {
        Intent intent = new Intent(mControl.getContext(), controlClass);
        intent.putExtra(CURRENT_AUDIO_EXTRA, mEntry);
        mControl.startControl(intent);
    }

    private void startControl(Class<? extends Control> controlClass) {
        mControl.startControl(new Intent(mControl.getContext(), controlClass));
    }
}

/*
 * Picks which shared row state a recordings list entry should show, from the recorder's global
 * status, the selection mode flag and the entry's operation status and type. The checks run in a
 * fixed priority order, and each one returns one of the singleton states, which the caller then
 * applies to a row holder through updateUI.
 */
package com.velnenor.androidapp.audiorecorder.activity.recordings.state;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.model.TimelineEntry;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;

/**
 * Factory class for create ListItemState instance.
 */
public final class ItemStateFactory {

    private ItemStateFactory() {
        // Do nothing.
    }

    /**
     * Create ListItemState instance.
     * @param inSelectionMode The recordings in selection mode.
     * @param entry The entry info.
     * @return The instance of ListItemState.
     */
    public static ListItemState create(boolean inSelectionMode, TimelineEntry entry) {
        ListItemState ret = null;
        OperationStatus status = entry.getOperationStatus();
        // An active recorder outranks selection mode and every entry status except RUNNING; for
        // example, with the recorder active, selection mode on and status RUNNING, this test fails
        // and the entry gets the selection state.
        if (isRecording() && (status != OperationStatus.RUNNING)) {
            ret = ItemStateRecording.getInstance();
        } else if (inSelectionMode) {
            ret = ItemStateSelection.getInstance();
        } else if (status == null) {
            ret = ItemStateIdle.getInstance();
        } else {
            switch (status) {
            case IDLE:
                ret = ItemStateWaiting.getInstance();
                break;
            case RUNNING:
                OperationType type = entry.getOperationType();
                // A running operation whose type is missing or not cancelable shows as idle, since
                // the processing state offers a cancel button.
                if ((type != null) && type.isCancelable()) {
                    ret = ItemStateProcessing.getInstance();
                } else {
                    ret = ItemStateIdle.getInstance();
                }
                break;
            case ERROR:
                ret = ItemStateError.getInstance();
                break;
            case TRANSCRIPT:
                ret = ItemStateTranscript.getInstance();
                break;
            default:
                ret = ItemStateIdle.getInstance();
                break;
            }
        }
        return ret;
    }

    /**
     * Any recorder status other than STOPPED or IDLE counts as recording.
     */
    private static boolean isRecording() {
        RecorderStatus status = AuReApp.getModel().getRecorderModel().getRecorderInfo().getStatus();
        return (status != RecorderStatus.STOPPED && status != RecorderStatus.IDLE);
    }
}

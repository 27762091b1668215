/*
 * Maps each operation outcome from the shared model to the string resource id of its user message,
 * and converts between the two by constant name.
 */
package com.velnenor.androidapp.audiorecorder.activity.resources;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;

/**
 * Operation messages. <br>
 * Messages to tell the different results from an operation (Successful or error).
 */
public enum OperationMessageResource {

    /**
     * Constant names must match those of OperationMessage exactly, because fromOperationResult
     * converts by name; a renamed or missing constant breaks that lookup at run time, not at
     * compile time.
     */
    FILE_SAVED(R.string.AURE_TOAST_FILE_SAVED),
    FILE_SAVED_NO_LEFT_SPACE(R.string.AURE_TOAST_FILE_SAVED_NO_LEFT_SPACE),
    ERROR_ON_SAVE(R.string.AURE_DIALOG_MSG_ERROR_RECORDING),
    FILE_DELETED(R.string.AURE_TOAST_FILE_DELETED),
    ERROR_ON_DELETE_FILE(R.string.AURE_TOAST_FILE_DELETE_FAILED),
    FILE_MOVED(R.string.AURE_OPERATION_FILE_MOVED),
    PROVIDER_UNAVAILABLE(R.string.AURE_DIALOG_PROVIDER_UNAVAILABLE),
    ERROR_ON_MOVE_FILE(R.string.AURE_OPERATION_ERROR_ON_MOVE_FILE),
    EMPTY_NAME(R.string.AURE_DIALOG_MESSAGE_ERROR_EMPTY_NAME),
    INVALID_CHARACTERS(R.string.AURE_DIALOG_MESSAGE_ERROR_INVALID_CHARACTERS),
    FILE_NOT_FOUND(R.string.AURE_DIALOG_MESSAGE_ERROR_FILE_NOT_FOUND),
    NETWORK_UNAVAILABLE(R.string.AURE_DIALOG_MESSAGE_ERROR_NETWORK_UNAVAILABLE),
    FILE_CONFLICT(R.string.AURE_DIALOG_MESSAGE_ERROR_FILE_CONFLICT),
    FILE_RENAMED(R.string.AURE_TOAST_FILE_RENAMED),
    LOW_SPACE(R.string.AURE_TOAST_LOW_SPACE),
    NO_LEFT_SPACE(R.string.AURE_TOAST_NO_LEFT_SPACE),
    ONGOING_CALL(R.string.AURE_DIALOG_MESSAGE_CALL_ERROR),
    MICROPHONE_UNAVAILABLE(R.string.AURE_DIALOG_MSG_ERROR_MICROPHONE),
    TRANSCRIBING_STARTED(R.string.AURE_TRANSCRIPTION_TRANSCRIBING),
    TRANSCRIPTION_FINISHED(R.string.AURE_TRANSCRIPTION_TRANSCRIPTION_DONE),
    TRANSCRIPTION_ERROR(R.string.AURE_TRANSCRIPTION_TRANSCRIPTION_FAILED);

    /**
     * A string resource id; callers resolve it with a Context to get the text.
     */
    private final int mMessageResourceId;

    OperationMessageResource(int messageResourceId) {
        this.mMessageResourceId = messageResourceId;
    }

    public int getMessageResourceId() {
        return mMessageResourceId;
    }

    /**
     * Null input returns null instead of throwing, so callers must check the result. A non-null
     * outcome whose name has no constant here throws IllegalArgumentException from valueOf.
     */
    public static OperationMessageResource fromOperationResult(OperationMessage operationResult) {
        if (operationResult != null) {
            return OperationMessageResource.valueOf(operationResult.name());
        }

        return null;
    }
}

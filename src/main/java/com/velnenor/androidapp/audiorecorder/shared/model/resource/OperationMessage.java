/*
 * Declares only the message names, with no fields or methods. Because operations store a message
 * by its name and the shown text is looked up from that name, renaming a constant breaks both the
 * stored messages and their text lookup.
 */
package com.velnenor.androidapp.audiorecorder.shared.model.resource;

/**
 * Messages telling the result of an operation, successful or not. An operation stores its message
 * by name, and OperationMessageResource maps each name to the text shown to the user.
 */
public enum OperationMessage {

    FILE_SAVED,

    /**
     * The file was saved, but the storage is now down to its reserve.
     */
    FILE_SAVED_NO_LEFT_SPACE,

    ERROR_ON_SAVE,

    FILE_DELETED,

    ERROR_ON_DELETE_FILE,

    FILE_MOVED,

    PROVIDER_UNAVAILABLE,

    ERROR_ON_MOVE_FILE,

    EMPTY_NAME,

    INVALID_CHARACTERS,

    FILE_NOT_FOUND,

    NETWORK_UNAVAILABLE,

    /**
     * A file with the new name already exists.
     */
    FILE_CONFLICT,

    FILE_RENAMED,

    LOW_SPACE,

    NO_LEFT_SPACE,

    /**
     * A phone call keeps the microphone busy.
     */
    ONGOING_CALL,

    MICROPHONE_UNAVAILABLE,

    TRANSCRIBING_STARTED,

    TRANSCRIPTION_FINISHED,

    TRANSCRIPTION_ERROR
    ;
}

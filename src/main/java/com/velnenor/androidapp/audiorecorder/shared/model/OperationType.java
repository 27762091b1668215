package com.velnenor.androidapp.audiorecorder.shared.model;

/**
 * Contains the type of operations that can be performed.
 */
public enum OperationType {
    /**
     * The first flag marks a background operation, the second marks one that can be cancelled.
     */
    DELETE_FILE(true, false),

    MOVE_FILE(true, true),

    RENAME_FILE(true, false),

    SAVE_FILE(true, false),

    SAVE_FILTER(true, false),

    WIND_FILTER(true, true),

    NORMALIZE(true, true),

    CROP_FILE(true, false),

    /**
     * Only LOW_SPACE and EXTENSION_RUNNING are not background operations.
     */
    LOW_SPACE(false, false),

    SYNC(true, false),

    RETRY(true, false),

    EXTENSION_RUNNING(false, false),

    TRANSCRIPT(true, false),
    /**
     * Operation stores its type through the column mapping, so renaming or reordering constants
     * may affect rows that were already saved.
     */
    ;

    private final boolean mIsBackgroundOperation;

    private final boolean mCancelable;

    OperationType(boolean isBackgroundOperation, boolean cancelable) {
        mIsBackgroundOperation = isBackgroundOperation;
        mCancelable = cancelable;
    }

    /**
     * Checks if the operation is a background operation.
     * @return true if it's a background operation. False otherwise.
     */
    public boolean isBackgroundOperation() {
        return mIsBackgroundOperation;
    }

    /**
     * Returns whether the operation is cancelable.
     * @return true if it's cancelable. False otherwise.
     */
    public boolean isCancelable() {
        return mCancelable;
    }
}

package com.velnenor.androidapp.audiorecorder.analytics.dimension;

/**
 * Where a {@link FileOption} was chosen.
 */
public enum OptionScreen {

    /**
     * The options dialog of a single recording.
     */
    OVERFLOW_MENU,

    /**
     * The action bar while several recordings are selected.
     */
    MULTIPLE_SELECTION,

    /**
     * The bar shown on the recorder screen after a recording is finished.
     */
    SNACKBAR
}

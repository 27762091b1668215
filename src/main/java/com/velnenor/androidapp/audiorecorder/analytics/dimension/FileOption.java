/*
 * Names the recording options that sendFileOption logs, each written by its constant name as the
 * event action.
 */
package com.velnenor.androidapp.audiorecorder.analytics.dimension;

/**
 * Options applied to a recording file, reported together with the {@link OptionScreen} they were
 * chosen from.
 */
public enum FileOption {
    SHARE,
    TRANSCRIBE,
    RENAME,
    CROP,
    DETAILS,
    DELETE,

    /**
     * Filters of the apply filter dialog.
     */
    NORMALIZATION,
    WIND_FILTER
}

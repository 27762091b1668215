/*
 * Reduces an audio format to one of five quality names for the recording start event, through
 * fromAudioFormat.
 */
package com.velnenor.androidapp.audiorecorder.analytics.dimension;

import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;

/**
 * Recording quality as reported when a recording starts, one per {@link AudioFormat}.
 */
public enum RecordingQuality {
    SUPERIOR,
    HIGH,
    MEDIUM,
    BASIC,

    /**
     * The narrow band format used when a watch records.
     */
    WATCH;

    /**
     * Gets the quality for a recording format.
     *
     * @param audioFormat The format of the recording.
     * @return The matching quality, or {@code null} for a {@code null} format.
     */
    public static RecordingQuality fromAudioFormat(AudioFormat audioFormat) {
        if (audioFormat == null) {
            return null;
        }
        // Each listed format has its own quality. MR122 shares the default branch, so any format
        // missing from this switch, including one added to AudioFormat later, also counts as
        // WATCH. Example: AAC64 gives MEDIUM.
        switch (audioFormat) {
            case WAV:
                return SUPERIOR;
            case AAC128:
                return HIGH;
            case AAC64:
                return MEDIUM;
            case AAC32:
                return BASIC;
            case MR122:
            default:
                return WATCH;
        }
    }
}

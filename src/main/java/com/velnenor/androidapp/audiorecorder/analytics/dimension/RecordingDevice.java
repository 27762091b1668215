/*
 * Names where a recording started; sendRecordingStart writes the constant's name as the label,
 * after the quality.
 */
package com.velnenor.androidapp.audiorecorder.analytics.dimension;

/**
 * The device a recording was started from.
 * <p>
 * StartRecord parcels this by ordinal, so constants must be neither reordered nor removed; new
 * ones go last.
 */
public enum RecordingDevice {

    /**
     * The phone itself.
     */
    DEVICE,

    /**
     * The watch extensions that can start a recording.
     */
    COSTANZA,
    ELLIS,
    EUGENE
}

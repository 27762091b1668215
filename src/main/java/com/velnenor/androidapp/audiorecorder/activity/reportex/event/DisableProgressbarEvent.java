package com.velnenor.androidapp.audiorecorder.activity.reportex.event;

/**
 * Disables the progress bar.
 */
public class DisableProgressbarEvent {
}

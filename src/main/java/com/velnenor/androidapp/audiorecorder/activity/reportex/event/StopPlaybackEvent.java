package com.velnenor.androidapp.audiorecorder.activity.reportex.event;

/**
 * Stop playback.
 */
public class StopPlaybackEvent {
}

/*
 * Names the screens and tabs that the screen view, player start and microphone test start events
 * log; each event writes the constant's name as its action.
 */
package com.velnenor.androidapp.audiorecorder.analytics.dimension;

/**
 * Screens of the application, reported as screen views and as the place where the player or the
 * microphone test was started.
 */
public enum ApplicationScreen {

    /**
     * The three tabs of the main screen.
     */
    RECORDER,
    RECORDINGS,
    TRANSCRIPTS,

    SETTINGS,

    /**
     * Transcription sign-up wizard pages.
     */
    ONBOARDING_1,
    ONBOARDING_2,
    ONBOARDING_FINISHED,

    REPORTEX_SIGNUP,

    /**
     * List of transcription products to buy.
     */
    SKU
}

/*
 * Lists the actions that sendAction can log. Each is written by its constant name after "Action:
 * ", so renaming a constant changes the logged text. The constants carry no data, and only the
 * purchase group is documented as being sent with a label.
 */
package com.velnenor.androidapp.audiorecorder.analytics.dimension;

/**
 * User actions reported through
 * {@link com.velnenor.androidapp.audiorecorder.analytics.AnalyticsManager#sendAction(Action)}.
 */
public enum Action {

    /**
     * Navigation drawer entries.
     */
    DRAWER_TRANSCRIPTION,
    DRAWER_FILE_STORAGE,
    DRAWER_LEGAL_INFORMATION,
    DRAWER_PRIVACY,
    DRAWER_TERMS_AND_CONDITIONS,

    /**
     * Recorder screen buttons for choosing the recording mode and quality.
     */
    RECORD_MODE,
    RECORD_QUALITY,

    /**
     * Transcription of a recording was requested.
     */
    TRANSCRIBE,

    /**
     * Sign-in method chosen on the transcription sign-up screen.
     */
    GOOGLE_SIGN_IN,
    EMAIL_SIGN_IN,

    /**
     * Purchase screens; these are sent with the product id as label.
     */
    SKU_LIST_SELECTION,
    SKU_NEXT,
    SKU_PURCHASE,
    SKU_BACK,

    /**
     * Transcription settings menu entries.
     */
    TRANSCRIPTION_MENU_DELETE_ACCOUNT,
    TRANSCRIPTION_MENU_SIGN_OUT,
    TRANSCRIPTION_MENU_ABOUT,
    TRANSCRIPTION_MENU_SUBSCRIPTION
}

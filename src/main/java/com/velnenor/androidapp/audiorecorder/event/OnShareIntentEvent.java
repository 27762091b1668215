package com.velnenor.androidapp.audiorecorder.event;

import android.content.Intent;

/**
 * Event that notifies the shared intent
 */
public class OnShareIntentEvent {

    /**
     * The intent
     */
    private final Intent mShareIntent;

    /**
     * Constructor
     */
    public OnShareIntentEvent(Intent intent) {
        // The intent is kept as given, not copied, so later changes by the sender are visible to
        // subscribers.
        mShareIntent = intent;
    }

    /**
     * Return the share intent
     */
    public Intent getShareIntent() {
        return mShareIntent;
    }

}

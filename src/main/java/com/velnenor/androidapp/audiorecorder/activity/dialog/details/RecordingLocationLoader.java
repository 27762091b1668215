/*
 * Loads the external file location from the settings model into a new RecordingLocation. It also
 * watches the settings content URI so that the loader is told when the settings change. release
 * has nothing to free, since the result holds only a string.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.details;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.common.activity.loader.DataLoader;

/**
 * Loader for the current recording location.
 */
public class RecordingLocationLoader extends DataLoader<RecordingLocation> {

    /**
     * Creates an instance of the Loader.
     *
     * @param context The context to load the recording location.
     */
    public RecordingLocationLoader(Context context) {
        super(context);
    }

    @Override
    protected RecordingLocation loadData() {
        RecordingLocation data = new RecordingLocation();
        data.recordingLocation = AuReApp.getModel().getSettingsModel().getExternalFileLocation();
        return data;
    }

    @Override
    protected void registerContentObserver(RecordingLocation data, ContentObserver observer) {
        Context context = getContext();
        // Registers through the application context's resolver. false means only the settings URI
        // itself, not URIs below it, triggers the observer.
        ContentResolver resolver = context.getApplicationContext().getContentResolver();
        resolver.registerContentObserver(AuReApp.getModel().getSettingsModel().getUri(),
                false, observer);
    }

    @Override
    public void release(RecordingLocation data) {

    }
}

/*
 * Builds a RecorderData snapshot in the background from the app model: the recorder's status,
 * entry and microphone provider, the mode and quality to show, and the first save operation with
 * the entry it returned. A content observer on the recorder, settings, entry and operation URIs
 * reloads the snapshot when any of them changes. release has nothing to free, because the cursor
 * is closed inside loadData.
 */
package com.velnenor.androidapp.audiorecorder.activity.recorder;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.activity.resources.AudioFormatResource;
import com.velnenor.androidapp.audiorecorder.activity.resources.AudioModeResource;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.memory.RecorderInfo;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;

public class RecorderLoader extends SupportDataLoader<RecorderData> {

    public RecorderLoader(Context context) {
        super(context);
    }

    @Override
    public RecorderData loadInBackground() {
        ContentResolver resolver = getContext().getApplicationContext().getContentResolver();
        // Unregistering first means each load leaves one registration per URI instead of adding
        // another on every reload.
        resolver.unregisterContentObserver(mObserver);
        // registerContentObserver ignores its data argument, so null is passed.
        registerContentObserver(null, mObserver);

        return loadData();
    }

    @Override
    public void release(RecorderData data) {

    }

    @Override
    protected RecorderData loadData() {
        Thread.currentThread().setName(getClass().getName());
        RecorderData data = new RecorderData();

        RecorderInfo recorderInfo = AuReApp.getModel()
                .getRecorderModel()
                .getRecorderInfo();
        data.status = recorderInfo.getStatus();
        data.entry = recorderInfo.getEntry();
        data.microphoneProvider = recorderInfo.getMicrophoneProvider();
        AudioFormat audioFormat;
        short channels;

        // With an entry, its own channels and format are shown; otherwise the saved settings are
        // used. A settings change therefore affects the cards only while there is no entry.
        if (data.entry != null) {
            channels = data.entry.getChannels();
            audioFormat = data.entry.getFormat();
        } else {
            channels = AuReApp.getModel().getSettingsModel().getAudioMode();
            audioFormat = AuReApp.getModel().getSettingsModel().getAudioQuality();
        }

        data.mode = AudioModeResource.fromChannels(channels);
        data.audioFormat = AudioFormatResource.fromAudioFormat(audioFormat);

        Cursor cursor = null;
        try {
            cursor = AuReApp.getModel()
                    .getOperationModel()
                    .getOperations(OperationType.SAVE_FILE);
            // Only the first row is used; an empty or null cursor leaves saveOperation and
            // lastRecordedEntry null.
            if (cursor != null && cursor.moveToFirst()) {
                data.saveOperation = AuReApp.getModel()
                        .getOperationModel()
                        .fromCursor(cursor);
                data.lastRecordedEntry = AuReApp.getModel()
                        .getEntryModel()
                        .getEntry(data.saveOperation.getReturnedUri());
            }
        } finally {
            // Closed in finally so the cursor is released even if fromCursor or getEntry throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return data;
    }

    @Override
    protected void registerContentObserver(RecorderData data, ContentObserver observer) {
        ContentResolver resolver = getContext().getApplicationContext().getContentResolver();
        // With notifyForDescendants false, only changes reported on these exact URIs trigger a
        // reload.
        resolver.registerContentObserver(AuReApp.getModel().getRecorderModel().getUri(), false,
                observer);
        resolver.registerContentObserver(AuReApp.getModel().getSettingsModel().getUri(), false,
                observer);
        resolver.registerContentObserver(AuReApp.getModel().getEntryModel().getUri(), false,
                observer);
        resolver.registerContentObserver(AuReApp.getModel()
                .getOperationModel().getUri(), false, observer);
    }

}

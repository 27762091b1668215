/*
 * Loads the timeline entries cursor for the recordings list and also hooks its content observer to
 * the player, account and recorder model URIs. The observer is therefore notified when those
 * models change, not only when the cursor's own data does.
 */
package com.velnenor.androidapp.audiorecorder.activity.recordings;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.common.activity.loader.SupportCursorLoader;

/**
 * Loader extension in charge of doing the query to the Model.
 */
public class AudioListLoader extends SupportCursorLoader {

    public AudioListLoader(Context context) {
        super(context);
    }

    @Override
    protected Cursor doQuery() {
        // Naming the current thread after this class makes the query easy to spot when debugging.
        Thread.currentThread().setName(getClass().getName());
        return AuReApp.getModel().getTimelineModel().getEntries();
    }

    @Override
    protected void registerContentObserver(Cursor cursor, ContentObserver observer) {
        // The superclass call keeps the cursor's own observer registration; the three URIs below
        // are added on top of it.
        super.registerContentObserver(cursor, observer);

        // With notifyForDescendants set to false, only changes reported on exactly these URIs
        // reach the observer, not changes on child URIs.
        ContentResolver resolver = getContext().getApplicationContext().getContentResolver();
        // Player changes
        resolver.registerContentObserver(AuReApp.getModel().getPlayerModel().getUri(), false, observer);
        // Account changes
        resolver.registerContentObserver(AuReApp.getModel().getAccountModel().getUri(), false, observer);
        // Recorder changes
        resolver.registerContentObserver(AuReApp.getModel().getRecorderModel().getUri(), false, observer);
    }
}

/*
 * Loads, off the main thread, whether the app's selection model is in multiple-selection mode.
 * Each load also registers the loader's observer on the selection model's content URI so that
 * selection changes can be watched.
 */
package com.velnenor.androidapp.audiorecorder.activity.actionbar;

import android.content.Context;
import android.database.ContentObserver;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;

/**
 * An loader for action bar.
 */
public class ActionBarLoader extends SupportDataLoader<Boolean> {

    /**
     * Creates a ActionBarLoader.
     * @param context Needed for loader initialization.
     */
    public ActionBarLoader(Context context) {
        super(context);
    }

    @Override
    protected Boolean loadData() {
        // Names the worker thread after this class so it can be told apart in thread dumps and
        // debuggers.
        Thread.currentThread().setName(this.getClass().getName());
        return AuReApp.getModel().getSelectionModel().isMultipleSelection();
    }

    @Override
    public Boolean loadInBackground() {

        // Unregistering first keeps the observer registered at most once on the content resolver,
        // since every load registers it again just below.
        getContext().getApplicationContext().getContentResolver()
                .unregisterContentObserver(mObserver);
        registerContentObserver(null, mObserver);
        return loadData();
    }

    @Override
    public void release(Boolean data) { /* No resources to release */ }

    @Override
    protected void registerContentObserver(Boolean data, ContentObserver observer) {
        getContext().getApplicationContext().getContentResolver()
                .registerContentObserver(AuReApp.getModel().getSelectionModel().getUri(), false,
                observer);
    }
}

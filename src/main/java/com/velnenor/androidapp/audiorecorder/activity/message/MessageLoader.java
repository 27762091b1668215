/*
 * Loads finished operations from the OperationModel cursor in the background, converts each row
 * with fromCursor, and skips rows that come back null. Before each load it re-registers the
 * content observer on the operation model's URI, so later changes to that data make the loader
 * reload.
 */
package com.velnenor.androidapp.audiorecorder.activity.message;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.model.OperationModel;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Class MessageLoader.
 */

public class MessageLoader extends SupportDataLoader<List<Operation>> {

    public MessageLoader(Context context) {
        super(context);
    }

    @Override
    protected List<Operation> loadData() {
        // Renames the worker thread to the loader's class name, which then shows up in thread
        // dumps.
        Thread.currentThread().setName(getClass().getName());

        List<Operation> items = new ArrayList<>();
        OperationModel model = AuReApp.getModel().getOperationModel();

        Cursor results = null;

        try {
            results = model.getFinishedOperations();
            // A null cursor ends the loop at once and yields an empty list.
            while (results != null && results.moveToNext()) {
                Operation entry = model.fromCursor(results);
                if (entry == null) {
                    continue;
                }

                items.add(entry);
            }
        } finally {
            if (results != null) {
                results.close();
            }
        }

        return items;
    }

    @Override
    public List<Operation> loadInBackground() {
        Context context = getContext();
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        // Unregistering the inherited observer before registering it again keeps a single
        // registration, however many loads run.
        contentResolver.unregisterContentObserver(mObserver);
        registerContentObserver(null, mObserver);

        return loadData();
    }

    @Override
    protected void registerContentObserver(List<Operation> data, ContentObserver observer) {
        // false for notifyForDescendants means only notifications for this exact URI trigger the
        // observer, not those for URIs below it.
        getContext().getContentResolver().registerContentObserver(
                AuReApp.getModel().getOperationModel().getUri(), false, observer);
    }

    @Override
    public void release(List<Operation> data) {
    }
}

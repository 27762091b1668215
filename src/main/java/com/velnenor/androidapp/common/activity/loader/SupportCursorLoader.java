package com.velnenor.androidapp.common.activity.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

/**
 * A loader to run queries in a background thread.
 */
public abstract class SupportCursorLoader extends SupportDataLoader<Cursor> {

    /**
     * Creates a new loader using the application context.
     *
     * @param context the context that created this loader
     */
    public SupportCursorLoader(Context context) {
        super(context);
    }

    @Override
    protected Cursor loadData() {
        // Runs on the background thread through loadInBackground; a null result is allowed and is
        // passed to release and registerContentObserver as is.
        return doQuery();
    }

    @Override
    public void release(Cursor cursor) {
        // A cursor may reach here more than once, e.g. through both deliverResult and onCanceled,
        // so an already closed cursor is skipped rather than closed again.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void registerContentObserver(Cursor data, ContentObserver observer) {
        if (data != null) {
            // The inherited mObserver is registered, not the observer argument; a change on the
            // cursor's content then forces a new load.
            data.registerContentObserver(mObserver);
        }
    }

    /**
     * Runs the query.
     *
     * @return the cursor that we can use to manipulate the data, it will be used as loadData call
     */
    protected abstract Cursor doQuery();

}

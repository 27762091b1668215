package com.velnenor.androidapp.common.activity.loader;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;
import android.database.ContentObserver;

/**
 * Base loader that will run the load in a background thread.
 *
 * @param <T> the data
 */
public abstract class DataLoader<T> extends AsyncTaskLoader<T> {

    protected final Loader<T>.ForceLoadContentObserver mObserver = new Loader.ForceLoadContentObserver();

    protected final ContentResolver mContentResolver;

    protected T mData;

    /**
     * Creates a new loader using the application context.
     *
     * @param context the context that created this loader
     */
    public DataLoader(Context context) {
        super(context.getApplicationContext());
        mContentResolver = context.getApplicationContext().getContentResolver();
    }

    protected ContentResolver getContentResolver() {
        return mContentResolver;
    }

    @Override
    public T loadInBackground() {

        // The new data is loaded before the old observer registration is dropped, so the observer
        // stays registered on the previous data until the new data is ready.
        final T data = loadData();

        // Drop any earlier registration before registering the observer on the new data
        getContext().getApplicationContext().getContentResolver().
                unregisterContentObserver(mObserver);

        registerContentObserver(data, mObserver);
        return data;
    }

    /**
     * Load the data on the background thread.
     *
     * @return the data
     */
    protected abstract T loadData();

    @Override
    public void deliverResult(T result) {
        // A result arriving after reset has no receiver, so it is released at once instead of
        // being stored.
        if (isReset()) {
            release(result);
            return;
        }

        T old = mData;

        mData = result;

        // While stopped the result is kept in mData but not delivered; onStartLoading delivers it
        // later.
        if (isStarted()) {
            super.deliverResult(result);
        }

        // Delivering the same object again, as onStartLoading does with mData, must not release
        // it, because it is still the current data.
        if (old != result) {
            release(old);
        }
    }

    /**
     * Registers the observer on the loaded data.
     *
     * @param result the data
     * @param content the observer
     */
    protected abstract void registerContentObserver(T result, ContentObserver content);

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }

        // A change seen while stopped is taken here, so cached data is shown first and then
        // reloaded; with no cached data a load always starts.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }

    }

    /**
     * Perform any action needed to release the data.
     *
     * @param result the data
     */
    public abstract void release(T result);

    @Override
    protected void onStopLoading() {
        cancelLoad();

        // Stopped loaders get no reload requests, since the observer is unregistered here;
        // onStartLoading catches up through takeContentChanged.
        getContext().getApplicationContext().getContentResolver().
                unregisterContentObserver(mObserver);
    }

    @Override
    public void onCanceled(T result) {
        release(result);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Stopping before releasing cancels any load in progress, so no later result can replace
        // the data released here.
        onStopLoading();

        release(mData);

        mData = null;
    }
}

/*
 * Connects a platform LoaderManager to a subclass: initLoader registers this object as the
 * callbacks under an id taken from the class, the manager calls onCreateLoader, which defers to
 * the subclass factory, and each result from onLoadFinished goes to update with the stored
 * context. All state is fixed in the constructor; the data itself lives in the loader, not here,
 * and each loaded result is passed straight on to update.
 */
package com.velnenor.androidapp.common.activity.adapter;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import com.velnenor.androidapp.common.activity.loader.DataLoader;

/**
 * Binds the data of a {@link DataLoader} to a part of the UI.
 * <p>
 * The subclass creates the loader in {@link #onCreateLoader(Context)} and shows each loaded
 * result in {@link #update(Context, Object)}. The owner starts the loading with
 * {@link #initLoader()} and stops it with {@link #destroyLoader()}, usually from its start and
 * stop callbacks.
 * </p>
 * <p>
 * The loader id is derived from the adapter class, so adapters of different classes can share
 * one {@link LoaderManager}, and a new adapter of the same class takes over the loader that the
 * manager kept, for example after a configuration change.
 * </p>
 *
 * @param <T> the loaded data
 */
public abstract class DataAdapter<T> implements LoaderManager.LoaderCallbacks<T> {

    private final Context mContext;

    private final LoaderManager mLoaderManager;

    private final int mLoaderId;

    /**
     * Creates the adapter.
     *
     * @param context the context passed on to the loader and to {@link #update(Context, Object)}
     * @param loaderManager the loader manager that runs the loader
     */
    public DataAdapter(Context context, LoaderManager loaderManager) {
        mContext = context;
        mLoaderManager = loaderManager;
        // getClass() gives the runtime subclass, so every instance of one subclass gets the same
        // id, and since String.hashCode is fixed by its specification, the id is the same in every
        // run.
        mLoaderId = getClass().getName().hashCode();
    }

    /**
     * Starts the loader, or reconnects to it if it already exists. Its last result, if any, is
     * delivered again.
     */
    public void initLoader() {
        // The args are null because onCreateLoader ignores them; any setup of the loader must come
        // from the subclass's onCreateLoader(Context).
        mLoaderManager.initLoader(mLoaderId, null, this);
    }

    /**
     * Stops and destroys the loader; no more updates arrive until the next
     * {@link #initLoader()}.
     */
    public void destroyLoader() {
        mLoaderManager.destroyLoader(mLoaderId);
    }

    @Override
    public Loader<T> onCreateLoader(int id, Bundle args) {
        // Bridges the manager's factory to the subclass factory; id and args are not needed, as
        // this adapter only ever asks for its own single id.
        return onCreateLoader(mContext);
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {
        // Every delivery reaches update with no check for repeated or null data, so update must
        // accept both.
        update(mContext, data);
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {
        // The last result stays shown; the loader releases it.
    }

    /**
     * Shows a loaded result. Called on the main thread for every result the loader delivers.
     *
     * @param context the context given to the constructor
     * @param data the loaded data, may be null if the loader gives null
     */
    protected abstract void update(Context context, T data);

    /**
     * Creates the loader that provides the data.
     *
     * @param context the context given to the constructor
     * @return the new loader
     */
    protected abstract DataLoader<T> onCreateLoader(Context context);
}

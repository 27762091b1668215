/*
 * Keeps a sparse map from loader id to a LoaderInfo and drives each loader through start, stop,
 * retain and destroy according to the flags the owner sets through doStart, doStop,
 * updateContextWrapper, finishRetain and doReportStart. initLoader reuses an entry and only
 * redirects its callbacks, while restartLoader and destroyLoader replace or remove it; new loaders
 * are made on one guarded path. Each LoaderInfo listens to its loader, caches the last result and
 * forwards it to the callbacks only while started, and the retain marks decide when a cached
 * result is delivered again.
 */
package com.velnenor.androidapp.common.activity.loader;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.util.SparseArray;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * A {@link LoaderManager} for owners that are not activities or fragments, such as watch
 * extensions.
 *
 * The owner reports its life cycle: {@link #doStart()} when it starts and {@link #doStop()} when
 * it stops. Loaders run while the manager is started; their results reach the
 * {@link LoaderManager.LoaderCallbacks} on the main thread, the thread all methods here must be
 * called on.
 *
 * When an existing manager is handed to an owner with another context
 * ({@link #updateContextWrapper(Context)}), its loaders are carried over (retained) with their
 * data. The owner then calls {@link #finishRetain()}, which brings the loaders in line with the
 * manager's started state, and {@link #doReportStart()}, which gives the data of running loaders
 * to the callbacks again so the owner's new views can show it.
 */
public class LoaderManagerImpl extends LoaderManager {

    /**
     * Used only in dump and toString.
     */
    private final String mWho;

    /**
     * Keyed by loader id; LoaderInfo checks this map to ignore results from an entry that is no
     * longer installed.
     */
    private final SparseArray<LoaderInfo> mLoaders = new SparseArray<>();

    /**
     * Replaced by updateContextWrapper; otherwise used only for the comparison there and in
     * toString.
     */
    private Context mContext;

    /**
     * The owner's started state; new loaders start at creation only when it is set, and
     * finishRetain brings retained loaders in line with it.
     */
    private boolean mStarted;

    /**
     * Set from an updateContextWrapper that retained loaders until the next finishRetain.
     */
    private boolean mRetaining;

    /**
     * Set while a loader is being created, when the manager must not be changed.
     */
    private boolean mCreatingLoader;

    /**
     * Creates a manager.
     *
     * @param who     a name for the manager, used in dumps
     * @param context the owner's context
     * @param started whether the owner is started already, so loaders start as they are made
     */
    public LoaderManagerImpl(String who, Context context, boolean started) {
        mWho = who;
        mContext = context;
        mStarted = started;
    }

    /**
     * Hands the manager to an owner with the given context. If the context is another one and the
     * manager has loaders, they are retained for the new owner, see {@link #finishRetain()}.
     *
     * @param context the owner's context
     */
    public void updateContextWrapper(Context context) {
        // Contexts are compared by identity, so passing the same context again retains nothing,
        // and with no loaders there is nothing to carry over.
        if (context != mContext && mLoaders.size() > 0) {
            mRetaining = true;
            for (int i = 0; i < mLoaders.size(); i++) {
                // Each loader is marked so that its cached data, if it has any, is reported again
                // by doReportStart.
                mLoaders.valueAt(i).retain();
            }
        }
        mContext = context;
    }

    @Override
    public <D> Loader<D> initLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<D> callback) {
        // Stops a callback's onCreateLoader from calling back into the manager while the map is
        // being changed.
        checkNotCreating();
        LoaderInfo info = mLoaders.get(id);
        if (info == null) {
            // A new entry starts at once only when the manager is started.
            info = createAndInstallLoader(id, args, callback);
        } else {
            // An existing loader is kept, with its data, and reports to the new callbacks.
            info.mCallbacks = castCallbacks(callback);
            // The cached result is given at once only to a started loader that has data; otherwise
            // the new callbacks wait for the next delivery. The args are not used for an existing
            // loader.
            if (info.mHaveData && info.mStarted) {
                info.callOnLoadFinished(info.mData);
            }
        }
        // Gives null when the factory returned null, since such an entry is still installed.
        return castLoader(info.mLoader);
    }

    @Override
    public <D> Loader<D> restartLoader(int id, Bundle args,
            LoaderManager.LoaderCallbacks<D> callback) {
        checkNotCreating();
        LoaderInfo old = mLoaders.get(id);
        if (old != null) {
            // Removing the entry before destroy makes any late result fail the map check in
            // onLoadComplete; destroy reports a reset to the old callbacks if they had been given
            // data.
            mLoaders.remove(id);
            old.destroy();
        }
        // The new loader has no cached data, so its callbacks hear nothing until it delivers.
        return castLoader(createAndInstallLoader(id, args, callback).mLoader);
    }

    @Override
    public void destroyLoader(int id) {
        checkNotCreating();
        LoaderInfo info = mLoaders.get(id);
        if (info != null) {
            mLoaders.remove(id);
            info.destroy();
        }
    }

    @Override
    public <D> Loader<D> getLoader(int id) {
        checkNotCreating();
        LoaderInfo info = mLoaders.get(id);
        // Only looks the loader up; an unknown id gives null and creates nothing.
        return (info != null) ? LoaderManagerImpl.<D>castLoader(info.mLoader) : null;
    }

    /**
     * Starts the loaders; called when the owner starts.
     */
    public void doStart() {
        // Repeated calls are ignored, so the owner may report its start more than once.
        if (mStarted) {
            return;
        }
        mStarted = true;
        for (int i = mLoaders.size() - 1; i >= 0; i--) {
            mLoaders.valueAt(i).start();
        }
    }

    /**
     * Stops the loaders, which keep their data; called when the owner stops.
     */
    public void doStop() {
        if (!mStarted) {
            return;
        }
        // Stopping keeps each entry's cached data; only destroy clears it.
        for (int i = mLoaders.size() - 1; i >= 0; i--) {
            mLoaders.valueAt(i).stop();
        }
        mStarted = false;
    }

    /**
     * Ends the retaining begun by {@link #updateContextWrapper(Context)}: every retained loader is
     * started or stopped to match the manager.
     */
    public void finishRetain() {
        if (!mRetaining) {
            return;
        }
        mRetaining = false;
        // Each LoaderInfo checks its own retain mark too, so a loader made after the retain began
        // is left as it is.
        for (int i = mLoaders.size() - 1; i >= 0; i--) {
            mLoaders.valueAt(i).finishRetain();
        }
    }

    /**
     * Gives the data of running retained loaders to their callbacks again. A loader that is not
     * running reports when it starts and delivers its data.
     */
    public void doReportStart() {
        // A loader is reported only if it is started by now and was marked when retained; the mark
        // is then cleared, so a second call reports nothing more.
        for (int i = mLoaders.size() - 1; i >= 0; i--) {
            mLoaders.valueAt(i).reportStart();
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.print(prefix);
        writer.print("LoaderManager ");
        writer.print(mWho);
        writer.print(" started=");
        writer.print(mStarted);
        writer.print(" retaining=");
        writer.println(mRetaining);
        // Each loader's line is indented under the manager's line, and the loader's own dump gets
        // a deeper prefix.
        String innerPrefix = prefix + "    ";
        for (int i = 0; i < mLoaders.size(); i++) {
            LoaderInfo info = mLoaders.valueAt(i);
            writer.print(prefix);
            writer.print("  #");
            writer.print(mLoaders.keyAt(i));
            writer.print(": ");
            writer.println(info);
            if (info.mLoader != null) {
                info.mLoader.dump(innerPrefix, fd, writer, args);
            }
        }
    }

    @Override
    public String toString() {
        return "LoaderManagerImpl{" + mWho + " in " + mContext + "}";
    }

    private void checkNotCreating() {
        if (mCreatingLoader) {
            throw new IllegalStateException("Called while creating a loader");
        }
    }

    private <D> LoaderInfo createAndInstallLoader(int id, Bundle args,
            LoaderManager.LoaderCallbacks<D> callback) {
        // The flag is cleared in finally, so an exception from the factory does not leave every
        // later call failing the check.
        mCreatingLoader = true;
        try {
            Loader<D> loader = callback.onCreateLoader(id, args);
            // The entry registers itself as the loader's listener and is put in the map before it
            // starts, so a result that arrives at start finds it installed.
            LoaderInfo info = new LoaderInfo(id, castCallbacks(callback), castLoader(loader));
            mLoaders.put(id, info);
            if (mStarted) {
                info.start();
            }
            return info;
        } finally {
            mCreatingLoader = false;
        }
    }

    @SuppressWarnings("unchecked")
    private static <D> LoaderManager.LoaderCallbacks<Object> castCallbacks(
            LoaderManager.LoaderCallbacks<D> callbacks) {
        // Callbacks are kept untyped so loaders of different data types share one map; the cast
        // goes through a wildcard because LoaderCallbacks<D> does not convert to
        // LoaderCallbacks<Object> directly.
        return (LoaderManager.LoaderCallbacks<Object>) (LoaderManager.LoaderCallbacks<?>) callbacks;
    }

    @SuppressWarnings("unchecked")
    private static <D> Loader<D> castLoader(Loader<?> loader) {
        // The caller picks D; a wrong choice fails only where the data is used.
        return (Loader<D>) loader;
    }

    /**
     * One loader of the manager and the callbacks it reports to.
     */
    private final class LoaderInfo implements Loader.OnLoadCompleteListener<Object> {

        final int mId;

        /**
         * Null when the factory returned null; every use checks for that.
         */
        final Loader<Object> mLoader;

        LoaderManager.LoaderCallbacks<Object> mCallbacks;

        /**
         * The last result, kept across stop and retain so it can be delivered again; destroy is
         * the only place it is cleared.
         */
        Object mData;

        /**
         * Kept apart from mData because a loader may deliver null as a real result.
         */
        boolean mHaveData;

        /**
         * Whether the callbacks have been given data, and so must hear of a reset.
         */
        boolean mDeliveredData;

        /**
         * This loader's own started state, which can differ from the manager's while it is
         * retained.
         */
        boolean mStarted;

        /**
         * Set by retain and cleared by finishRetain; while set, the loader is left running or
         * stopped as it was.
         */
        boolean mRetaining;

        /**
         * The data is given to the callbacks again at the next report, even if unchanged.
         */
        boolean mReportNextStart;

        /**
         * Once set, onLoadComplete drops every result from this entry.
         */
        boolean mDestroyed;

        LoaderInfo(int id, LoaderManager.LoaderCallbacks<Object> callbacks, Loader<Object> loader) {
            mId = id;
            mCallbacks = callbacks;
            mLoader = loader;
            if (mLoader != null) {
                // Registered for the loader's whole life; Loader allows only one listener.
                mLoader.registerListener(mId, this);
            }
        }

        void start() {
            if (mStarted) {
                return;
            }
            mStarted = true;
            if (mLoader != null) {
                mLoader.startLoading();
            }
        }

        void stop() {
            // No early return here, so stopLoading is called even on a stopped loader.
            mStarted = false;
            if (mLoader != null) {
                mLoader.stopLoading();
            }
        }

        void retain() {
            mRetaining = true;
            // Only a loader holding data is marked, as there is nothing to report otherwise.
            mReportNextStart = mHaveData;
        }

        void finishRetain() {
            if (!mRetaining) {
                return;
            }
            mRetaining = false;
            // Example: a loader retained while stopped, handed to a started manager, starts here;
            // a started loader handed to a stopped manager stops.
            if (LoaderManagerImpl.this.mStarted) {
                start();
            } else if (mStarted) {
                stop();
            }
        }

        void reportStart() {
            if (mStarted && mReportNextStart) {
                mReportNextStart = false;
                if (mHaveData) {
                    callOnLoadFinished(mData);
                }
            }
        }

        void destroy() {
            mDestroyed = true;
            // A reset goes only to callbacks that were given data, so a loader destroyed before
            // its first delivery calls nothing.
            if (mCallbacks != null && mLoader != null && mHaveData && mDeliveredData) {
                mCallbacks.onLoaderReset(mLoader);
            }
            mDeliveredData = false;
            // Callbacks and data are dropped, and the listener removed, before the reset, so no
            // result the reset might bring reaches the old callbacks.
            mCallbacks = null;
            mData = null;
            mHaveData = false;
            if (mLoader != null) {
                mLoader.unregisterListener(this);
                // Resetting lets the loader release its data and stop watching for changes.
                mLoader.reset();
            }
        }

        @Override
        public void onLoadComplete(Loader<Object> loader, Object data) {
            // Results of a destroyed or replaced loader have no one to go to.
            if (mDestroyed || mLoaders.get(mId) != this) {
                return;
            }
            // The same data delivered again, as a loader does when restarted, is not reported
            // twice unless a report is due.
            if (mData != data || !mHaveData || mReportNextStart) {
                mData = data;
                mHaveData = true;
                // A stopped loader only caches the result; it reaches the callbacks later through
                // initLoader, or through doReportStart if a retain marked it.
                if (mStarted) {
                    // This delivery meets any pending report, so doReportStart will not repeat it.
                    mReportNextStart = false;
                    callOnLoadFinished(data);
                }
            }
        }

        void callOnLoadFinished(Object data) {
            if (mCallbacks != null) {
                mCallbacks.onLoadFinished(mLoader, data);
                // Recorded after the call, so destroy knows a reset is owed to these callbacks.
                mDeliveredData = true;
            }
        }

        @Override
        public String toString() {
            return "LoaderInfo{id=" + mId + " loader=" + mLoader + " started=" + mStarted
                    + " haveData=" + mHaveData + "}";
        }
    }
}

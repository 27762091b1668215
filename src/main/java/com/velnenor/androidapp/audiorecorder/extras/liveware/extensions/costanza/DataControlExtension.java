package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.velnenor.androidapp.common.activity.loader.LoaderManagerImpl;

/**
 * Implementation of ControlExtension containing a dynamic set of data loaders.
 */
public abstract class DataControlExtension extends ManagedControlExtension {

    private boolean mCheckedForLoaderManager;
    private boolean mLoadersStarted;
    private LoaderManagerImpl mLoaderManager;
    SparseArray<LoaderManagerImpl> mAllLoaderManagers;

    /**
     * Construct a control extension.
     *
     * @param context the context
     * @param extensionKey the extension key
     * @param controlManager the control manager
     * @param intent the registration intent
     */
    public DataControlExtension(Context context, String extensionKey,
            ControlManagerSmartWatch2 controlManager, Intent intent) {
        super(context, extensionKey, controlManager, intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Existing loader managers are copied out first, so the loop runs on a fixed list even if
        // the array changes during the calls.
        if (mAllLoaderManagers != null) {
            // Finish retaining and report start to every existing loader manager.
            int numLoaderManagers = mAllLoaderManagers.size();
            LoaderManagerImpl[] loaders = new LoaderManagerImpl[numLoaderManagers];
            for (int i = numLoaderManagers - 1; i >= 0; i--) {
                loaders[i] = mAllLoaderManagers.valueAt(i);
            }
            for (int i = 0; i < numLoaderManagers; i++) {
                LoaderManagerImpl loaderManager = loaders[i];
                loaderManager.finishRetain();
                loaderManager.doReportStart();
            }
        }

        // Loaders start once per start/stop cycle; a second onStart before onStop does nothing
        // here.
        if (!mLoadersStarted) {
            mLoadersStarted = true;
            if (mLoaderManager != null) {
                mLoaderManager.doStart();
            } else if (!mCheckedForLoaderManager) {
                // Only looks up an existing manager without creating one; after this the lookup is
                // not tried again.
                mLoaderManager = getLoaderManager(-1, mLoadersStarted, false);
            }
            mCheckedForLoaderManager = true;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Loaders are stopped only if this extension started them.
        if (mLoadersStarted) {
            mLoadersStarted = false;

            if (mLoaderManager != null) {
                mLoaderManager.doStop();
            }
        }
    }

    /**
     * Return the LoaderManager for this extension, creating it if needed.
     *
     * @return the active LoaderManagerImpl instance for this extension.
     */
    public LoaderManager getLoaderManager() {
        if (mLoaderManager != null) {
            return mLoaderManager;
        }
        mCheckedForLoaderManager = true;
        // Created at index -1 and started to match the current state, so a manager made after
        // onStart is already running.
        mLoaderManager = getLoaderManager(-1, mLoadersStarted, true);
        return mLoaderManager;
    }

    /**
     * Returns the LoaderManagerImpl stored at the given index, creating it if requested.
     */
    protected LoaderManagerImpl getLoaderManager(int index, boolean started, boolean create) {
        if (mAllLoaderManagers == null) {
            mAllLoaderManagers = new SparseArray<LoaderManagerImpl>();
        }
        LoaderManagerImpl lm = mAllLoaderManagers.get(index);
        if (lm == null) {
            if (create) {
                // The index as a string names the manager; -1 is the index this class uses.
                lm = new LoaderManagerImpl(String.valueOf(index), mContext, started);
                mAllLoaderManagers.put(index, lm);
            }
        } else {
            // A reused manager gets the current context so it does not keep an older one.
            lm.updateContextWrapper(mContext);
        }
        return lm;
    }
}

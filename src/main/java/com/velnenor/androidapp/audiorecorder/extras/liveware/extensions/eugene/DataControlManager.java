/*
 * Gives a control manager loader managers keyed by name, with the root manager under "(root)".
 * onStart finishes retaining and reports start on every manager in the map, then starts the root
 * one on the first start after a stop; onStop stops only the root. getLoaderManager creates the
 * root on demand with the current started flag, so one created while started begins started.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.Context;
import android.os.Build;
import android.os.Messenger;
import android.util.ArrayMap;

import com.velnenor.androidapp.common.activity.loader.LoaderManagerImpl;
import com.velnenor.venturus.companion.control.ControlManager;

@TargetApi(Build.VERSION_CODES.KITKAT)
public abstract class DataControlManager extends ControlManager {
    /**
     * Set once the root lookup has been tried, so onStart looks up an existing root without
     * creating one at most once.
     */
    private boolean mCheckedForLoaderManager;
    private boolean mLoadersStarted;
    private LoaderManagerImpl mLoaderManager;
    private ArrayMap<String, LoaderManagerImpl> mAllLoaderManagers;

    public DataControlManager(Context context, String hostAppPackageName, Messenger messenger) {
        super(context, hostAppPackageName, messenger);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mAllLoaderManagers != null) {
            // Finish retaining and report start to every known loader manager.
            final int count = mAllLoaderManagers.size();
            // Values are copied into an array first, so the calls below work on a snapshot rather
            // than iterating the map itself.
            LoaderManagerImpl loaders[] = new LoaderManagerImpl[count];
            for (int i = count - 1; i >= 0; i--) {
                loaders[i] = mAllLoaderManagers.valueAt(i);
            }
            for (int i = 0; i < count; i++) {
                LoaderManagerImpl loaderManager = loaders[i];
                loaderManager.finishRetain();
                loaderManager.doReportStart();
            }
        }

        if (!mLoadersStarted) {
            mLoadersStarted = true;
            if (mLoaderManager != null) {
                mLoaderManager.doStart();
            } else if (!mCheckedForLoaderManager) {
                // create is false here: an existing root is picked up but none is made, so
                // mLoaderManager stays null if no caller has asked for it.
                mLoaderManager = getLoaderManager("(root)",
                        mLoadersStarted, false);
            }
            mCheckedForLoaderManager = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // When stopping, stop the root loader manager and remember that it has been stopped.
        if (mLoadersStarted) {
            mLoadersStarted = false;
            if (mLoaderManager != null) {
                mLoaderManager.doStop();
            }
        }
    }

    public LoaderManager getLoaderManager() {
        if (mLoaderManager != null) {
            return mLoaderManager;
        }
        mCheckedForLoaderManager = true;
        mLoaderManager = getLoaderManager("(root)",
                mLoadersStarted, true /*create*/);
        return mLoaderManager;
    }

    protected LoaderManagerImpl getLoaderManager(String who, boolean started, boolean create) {
        if (mAllLoaderManagers == null) {
            mAllLoaderManagers = new ArrayMap<String, LoaderManagerImpl>();
        }
        LoaderManagerImpl lm = mAllLoaderManagers.get(who);
        if (lm == null) {
            if (create) {
                // The new manager takes the started flag passed in, which getLoaderManager() sets
                // from mLoadersStarted.
                lm = new LoaderManagerImpl(who, getContext(), started);
                mAllLoaderManagers.put(who, lm);
            }
        } else {
            // An existing manager is reused with its context refreshed; when create is false and
            // none exists, null is returned.
            lm.updateContextWrapper(getContext());
        }
        return lm;
    }
}

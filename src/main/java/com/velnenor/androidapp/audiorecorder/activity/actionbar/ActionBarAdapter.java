package com.velnenor.androidapp.audiorecorder.activity.actionbar;

import android.content.Context;
import android.support.v4.app.LoaderManager;
import android.view.ActionMode;

import com.velnenor.androidapp.common.activity.adapter.SupportDataAdapter;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;

/**
 * Adapter for ActionBar updates.
 */
public class ActionBarAdapter extends SupportDataAdapter<Boolean> {

    private final ActionMode mActionMode;

    /**
     * Creates an ActionBarAdapter.
     * @param context Context for initialization.
     * @param loaderManager Loader manger for initialization.
     * @param actionBarMode Action bar mode used to update actionbar.
     */
    public ActionBarAdapter(Context context, LoaderManager loaderManager,
                            ActionMode actionBarMode) {
        super(context, loaderManager);
        mActionMode = actionBarMode;
    }

    @Override
    protected void update(Context context, Boolean multipleSelection) {
        // Leaving multiple selection closes the action mode; entering it changes nothing here.
        if (!multipleSelection) {
            mActionMode.finish();
        }
    }

    @Override
    protected SupportDataLoader<Boolean> onCreateLoader(Context context) {
        SupportDataLoader<Boolean> loader = new ActionBarLoader(context);
        // Throttles reloads to at most one per 200 ms so bursts of selection changes collapse into
        // one update.
        loader.setUpdateThrottle(200);
        return loader;
    }
}

package com.velnenor.androidapp.audiorecorder.activity.actionbar;

import android.content.Context;
import android.support.v4.app.LoaderManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.common.activity.adapter.SupportDataAdapter;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;

/**
 * Adapter for Main ActionBar updates.
 */
public class ActionBarMainAdapter extends SupportDataAdapter<Boolean> {

    /**
     * Cached from the inflated menu; stays null until onCreateOptionMenu runs, and update skips
     * the change while it is null.
     */
    private MenuItem mItemSettings;

    /**
     * Creates an ActionBarMainAdapter.
     * @param context Context for initialization.
     * @param loaderManager Loader manger for initialization.
     */
    public ActionBarMainAdapter(Context context, LoaderManager loaderManager) {
        super(context, loaderManager);
    }

    /**
     * Acts like Activity.onCreateOptionsMenu().
     * @param menu The menu to create.
     * @param inflater MenuInflater to use in creation.
     */
    public void onCreateOptionMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        // Inflating into a null menu is left to the inflater; the lookup itself is skipped for
        // null.
        if (menu != null) {
            mItemSettings = menu.findItem(R.id.menu_settings);
        }
    }

    @Override
    protected void update(Context context, Boolean multipleSelection) {
        if (mItemSettings != null) {
            // The settings item is hidden while multiple items are selected and shown again
            // otherwise.
            mItemSettings.setVisible(!multipleSelection);
        }
    }

    @Override
    protected SupportDataLoader<Boolean> onCreateLoader(Context context) {
        SupportDataLoader<Boolean> loader = new ActionBarLoader(context);
        loader.setUpdateThrottle(200);
        return loader;
    }

    /**
     * To be called upon the OnDestroy() state in the activity this adapter is in.
     */
    public void onDestroy() {
        // Drops the menu item reference so a later update after destroy does nothing.
        mItemSettings = null;
    }
}

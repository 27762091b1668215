package com.velnenor.androidapp.audiorecorder.activity.settingslist;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.settings.SettingsViewHolder;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.common.activity.adapter.ItemAdapter;
import com.velnenor.androidapp.common.activity.adapter.SupportDataListAdapter;

/**
 * List of authorized accounts, with an optional hook invoked for every row update.
 */
public class ProviderListAdapter extends SupportDataListAdapter<Account> {

    /**
     * Interface callback to be notified on updated item.
     */
    public interface UpdateCallback {
        /**
         * Command called when an item is about to be updated.
         * @param context Context in which the update is performed.
         * @param itemAdapter Item adapter.
         * @param position Position of item.
         * @param account Data represented by item.
         */
        void onUpdate(
                Context context,
                ItemAdapter<Account> itemAdapter,
                int position,
                Account account);
    }

    private final UpdateCallback mUpdateCallback;

    /**
     * Constructor.
     * @param activity Activity using the list.
     * @param lm Loader manager.
     * @param callback Callback called on update of data. Optional, can be null.
     */
    public ProviderListAdapter(
            Activity activity,
            LoaderManager lm,
            UpdateCallback callback) {
        super(activity, lm);
        mUpdateCallback = callback;
    }

    @Override
    protected Account fromCursor(Cursor cursor) {
        return AuReApp.getModel().getAccountModel().fromCursor(cursor);
    }

    @Override
    protected View newView(Context context, LayoutInflater inflater, int layoutId) {
        return inflater.inflate(R.layout.item_settings, null, false);
    }

    @Override
    protected ItemAdapter<Account> newItemAdapter(Context context, View view, int type) {
        return new ProviderListItem(new SettingsViewHolder(view));
    }

    @Override
    protected Loader<Cursor> onCreateLoader(Context context) {
        return new ProviderListLoader(context);
    }

    @Override
    protected void update(
            Context context,
            ItemAdapter<Account> itemAdapter,
            int position, Account account) {
        // The callback runs before the default update, so the default item binding is applied
        // after whatever the callback does.
        if (mUpdateCallback != null) {
            mUpdateCallback.onUpdate(context, itemAdapter, position, account);
        }
        super.update(context, itemAdapter, position, account);
    }
}

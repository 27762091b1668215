/*
 * Feeds the settings list with the remote accounts. AccountListLoader supplies the cursor, and
 * each cursor row is turned into an Account by the account model. Each row view is inflated from
 * item_settings and bound through an AccountListItem that wraps a SettingsViewHolder over that
 * view.
 */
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

public class AccountListAdapter extends SupportDataListAdapter<Account> {

    public AccountListAdapter(Activity activity, LoaderManager loaderManager) {
        super(activity, loaderManager);
    }

    @Override
    protected Account fromCursor(Cursor cursor) {
        return AuReApp.getModel().getAccountModel().fromCursor(cursor);
    }

    @Override
    protected View newView(Context context, LayoutInflater inflater, int layoutId) {
        // Inflating with a null parent means the root layout parameters in item_settings are not
        // applied at this point.
        return inflater.inflate(R.layout.item_settings, null, false);
    }

    @Override
    protected ItemAdapter<Account> newItemAdapter(Context context, View view, int type) {
        // The view type is ignored, so every row is bound the same way.
        return new AccountListItem(new SettingsViewHolder(view));
    }

    @Override
    protected Loader<Cursor> onCreateLoader(Context context) {
        return new AccountListLoader(context);
    }

}

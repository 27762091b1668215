/*
 * Loads the authorized accounts cursor for the provider list. It also watches the settings model's
 * URI with the same observer, so changes to either the accounts data or the settings notify the
 * loader.
 */
package com.velnenor.androidapp.audiorecorder.activity.settingslist;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.common.activity.loader.SupportCursorLoader;

public class ProviderListLoader extends SupportCursorLoader {

    public ProviderListLoader(Context context) {
        super(context);
    }

    @Override
    protected Cursor doQuery() {
        Cursor accounts = AuReApp.getModel().getAccountModel().getAuthorizedAccounts();
        return accounts;
    }

    @Override
    protected void registerContentObserver(Cursor cursor, ContentObserver observer) {
        super.registerContentObserver(cursor, observer);
        SettingsModel settingsModel = AuReApp.getModel().getSettingsModel();
        // Passing false for notifyForDescendants means only changes reported on this exact URI
        // reach the observer, not changes on URIs below it.
        getContext().getContentResolver().registerContentObserver(
                settingsModel.getUri(), false, observer);
    }
}

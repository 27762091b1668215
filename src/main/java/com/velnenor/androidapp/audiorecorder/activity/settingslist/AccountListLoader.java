/*
 * Loads the cursor of remote accounts from the account model for AccountListAdapter, returning it
 * from doQuery.
 */
package com.velnenor.androidapp.audiorecorder.activity.settingslist;

import android.content.Context;
import android.database.Cursor;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.common.activity.loader.SupportCursorLoader;

public class AccountListLoader extends SupportCursorLoader {

    public AccountListLoader(Context context) {
        super(context);
    }

    @Override
    protected Cursor doQuery() {
        return AuReApp.getModel().getAccountModel().getRemoteAccounts();
    }

}

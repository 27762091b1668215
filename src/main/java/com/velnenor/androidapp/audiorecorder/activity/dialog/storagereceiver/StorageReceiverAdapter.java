/*
 * Watches the account of the current storage location through StorageReceiverLoader. When that
 * account is unauthenticated, it switches storage to PUBLIC and posts the account on the default
 * EventBus for subscribers to react to.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.storagereceiver;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.common.activity.adapter.SupportDataAdapter;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;

import de.greenrobot.event.EventBus;

public class StorageReceiverAdapter extends SupportDataAdapter<Account> {

    public StorageReceiverAdapter(Context context, LoaderManager loaderManager) {
        super(context, loaderManager);
    }

    @Override
    protected void update(Context context, Account data) {
        // A null result is ignored, and any other state leaves the setting unchanged.
        if (data != null && data.getState() == Account.AccountState.UNAUTHENTICATED) {
            AuReApp.getModel().getSettingsModel().setLocationFileStorage(ProviderType.PUBLIC);
            EventBus.getDefault().post(data);
        }
    }

    @Override
    protected SupportDataLoader<Account> onCreateLoader(Context context) {
        SupportDataLoader<Account> loader = new StorageReceiverLoader(context);
        // Throttles the loader at 200 so that a burst of content changes does not cause a reload
        // for each one.
        loader.setUpdateThrottle(200);
        return loader;
    }

}

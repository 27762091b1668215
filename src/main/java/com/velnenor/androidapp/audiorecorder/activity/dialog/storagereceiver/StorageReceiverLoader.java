/*
 * Loads the Account for the storage location currently set. It registers one observer on both the
 * settings URI and the account URI, so a change to either one reaches the loader.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.storagereceiver;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;

public class StorageReceiverLoader extends SupportDataLoader<Account> {

    public StorageReceiverLoader(Context context) {
        super(context);
    }

    @Override
    protected Account loadData() {
        // Names the background thread after this class, which makes it identifiable in thread
        // dumps.
        Thread.currentThread().setName(getClass().getName());
        ProviderType providerType = AuReApp.getModel().getSettingsModel().getFileStorageLocation();
        return AuReApp.getModel().getAccountModel().getAccount(providerType);
    }

    @Override
    protected void registerContentObserver(Account data, ContentObserver observer) {
        ContentResolver resolver = getContext().getApplicationContext().getContentResolver();
        // With notifyForDescendants false, only changes to these exact URIs are reported, not
        // changes to paths below them.
        resolver.registerContentObserver(
                AuReApp.getModel().getSettingsModel().getUri(), false, observer);
        resolver.registerContentObserver(
                AuReApp.getModel().getAccountModel().getUri(), false, observer);
    }

    @Override
    public void release(Account data) {
        // No action needed.
    }
}

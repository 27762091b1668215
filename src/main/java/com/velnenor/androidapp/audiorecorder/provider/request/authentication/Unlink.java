package com.velnenor.androidapp.audiorecorder.provider.request.authentication;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;

/**
 * Unlinks an account.
 * <p/>
 * This unlinks the account and deletes the entries stored for the provider.
 */
public class Unlink extends ProviderRequest {
    /**
     * Constructor.
     *
     * @param provider The provider to unlink.
     */
    public Unlink(Provider provider) {
        super(provider);
    }

    @Override
    protected boolean execute() {
        boolean result = false;
        try {
            // The local account and entries are cleared only after the provider unlink succeeds;
            // an exception there leaves local data untouched.
            getProviderInterface().unlink();
            AuReModel model = AuReApp.getModel();
            model.getAccountModel().unlink(getProviderType());
            // Deletes every stored entry of this provider type, not just those of the account.
            model.getEntryModel().delete(getProviderType());
            result = true;
        } catch (ProviderException e) {
            // Return false on exception
        }
        return result;
    }
}

/*
 * Brings the stored account for this request's provider type in line with the storage state that
 * the provider interface reports, then syncs the provider. It makes sure an account exists, maps
 * the reported state to an account state, and stores it. Depending on the state, it may also call
 * the unauthenticated handler or stop playback.
 */
package com.velnenor.androidapp.audiorecorder.provider.request.authentication;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.model.AccountModel;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderInterface;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;
import com.velnenor.androidapp.common.model.file.StorageState;

/**
 * A request that updates an account with information from the provider
 */
public class RefreshProvider extends ProviderRequest {
    /**
     * Creates a new provider refresh request
     *
     * @param provider the provider to refresh
     */
    public RefreshProvider(Provider provider) {
        super(provider);
    }

    @Override
    protected boolean execute() {
        ProviderInterface providerInterface = getProviderInterface();

        AuReModel model = AuReApp.getModel();
        AccountModel accountModel = model.getAccountModel();

        ProviderType type = getProviderType();
        ProviderType storedProvider = AuReApp.getModel().getSettingsModel().getFileStorageLocation();

        // A missing account is created and inserted first, so the later state update has a row for
        // this type to act on.
        Account account = accountModel.getAccount(type);
        if (account == null) {
            account = Account.createAccount(type);
            accountModel.insert(account);
        }

        Account.AccountState newState;
        // AVAILABLE and PENDING both map to LOGGED. Any other state maps to UNAUTHENTICATED,
        // unless the account was never set, in which case it stays NOT_SET.
        final StorageState state = providerInterface.getState();
        if (state == StorageState.AVAILABLE) {
            newState = Account.AccountState.LOGGED;
        } else if (state == StorageState.PENDING) {
            newState = Account.AccountState.LOGGED;
            // The unauthenticated handler runs only when this provider is the configured file
            // storage location, even though the account is still marked LOGGED.
            if (storedProvider == type) {
                getRequestOperations().onUnauth(getProviderType());
            }
        } else if (account.getState() != Account.AccountState.NOT_SET) {
            newState = Account.AccountState.UNAUTHENTICATED;
            // If the player's current entry comes from this provider, playback is stopped now that
            // the account is no longer authenticated.
            Entry entry = model.getPlayerModel().getPlayerInfo().getEntry();
            if (entry != null && entry.getProviderType() == account.getProviderType()) {
                AuReApp.getMediaPlayerAPI().stop();
            }
        } else {
            newState = Account.AccountState.NOT_SET;
        }

        accountModel.updateAccountState(type, newState);

        getProvider().sync();

        // Returns true whatever state was found; this method catches no exception.
        return true;
    }
}

package com.velnenor.androidapp.audiorecorder.provider.request.authentication;

import android.content.Intent;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.model.AccountModel;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;

/**
 * Finishes the authentication process by storing authentication credentials.
 * <p/>
 * This request is expected to be executed after the Intent that starts the
 * authentication process has been completed from the start authentication
 * request.
 */
public class FinishAuthentication extends ProviderRequest {
    private final Intent mData;

    /**
     * Constructor.
     *
     * @param provider The provider on which to call finish authentication.
     * @param data     The intent containing the result from authentication.
     */
    public FinishAuthentication(Provider provider, Intent data) {
        super(provider);
        mData = data;
    }

    @Override
    protected boolean execute() {
        // Stays false unless the provider returns an account, so a null account and a
        // ProviderException both report failure.
        boolean result = false;
        try {
            Account account = getProviderInterface().finishAuthentication(mData);
            if (account != null) {
                // The account is marked LOGGED before it is stored, so the inserted record already
                // reflects a completed authentication.
                account.setState(Account.AccountState.LOGGED);
                AuReModel model = AuReApp.getModel();
                AccountModel accountModel = model.getAccountModel();
                // Only reached with a non-null account; nothing is written to the account model
                // when authentication fails.
                accountModel.insert(account);
                result = true;
            }
        } catch (ProviderException e) {
            // Do nothing
        }
        return result;
    }
}

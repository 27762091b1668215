package com.velnenor.androidapp.audiorecorder.provider.request.authentication;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.model.AccountModel;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.provider.Provider;
import com.velnenor.androidapp.audiorecorder.shared.provider.ProviderRequest;
import com.velnenor.androidapp.audiorecorder.shared.provider.exception.ProviderException;

/**
 * Starts the authentication process.
 * <p/>
 * This request calls the starting authentication on the provider and stores the
 * account. The actual authentication is not complete until
 * {@link FinishAuthentication} has executed.
 */
public class StartAuthentication extends ProviderRequest {
    /**
     * Constructor.
     *
     * @param provider A provider on which authentication will be initiated.
     * @param listener Listener for updates regarding this request.
     */
    public StartAuthentication(@NonNull Provider provider,
            @Nullable RequestListener listener) {
        // The false flag and listener go straight to ProviderRequest; this constructor differs
        // from the other requests only in passing them.
        super(provider, false, listener);
    }

    @Override
    protected boolean execute() {
        boolean result = false;
        try {
            // The account returned here is stored as the provider returns it, with no state set,
            // unlike FinishAuthentication which marks it LOGGED.
            Account account = getProviderInterface().startAuthentication();
            if (account != null) {
                AuReModel model = AuReApp.getModel();
                AccountModel accountModel = model.getAccountModel();
                accountModel.insert(account);

                // Success means only that authentication began and an account was stored; the
                // outcome arrives later through FinishAuthentication.
                result = true;
            }
        } catch (ProviderException e) {
            // We don't care since we should always return false if an exception occurs.
        }
        return result;
    }
}

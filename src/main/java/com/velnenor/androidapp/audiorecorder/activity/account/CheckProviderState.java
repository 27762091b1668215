package com.velnenor.androidapp.audiorecorder.activity.account;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.common.model.file.StorageState;

/**
 * Class responsible for checking the state of the provider we want to activate in settings.
 */
public class CheckProviderState {

    private final ProviderType mProvider;

    public CheckProviderState(ProviderType provider) {
        mProvider = provider;
    }

    /**
     * Checks if the provider we want to enable is in pending state. If we want to
     * disable the provider, the check will always pass.
     *
     * @return If true, the provider is not pending and it is okay to enable the provider.
     */
    public boolean isProviderEnabled() {
        // A null provider means disabling, which always passes; otherwise only a provider not in
        // PENDING state may be enabled.
        return mProvider == null
                || AuReApp.getProviderManager()
                    .getProvider(mProvider).getState() != StorageState.PENDING;
    }
}

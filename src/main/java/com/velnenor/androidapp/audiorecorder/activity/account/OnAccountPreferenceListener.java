package com.velnenor.androidapp.audiorecorder.activity.account;

import android.support.v4.app.Fragment;

import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;

/**
 * Interface definition for a callback to be invoked when a account like
 * {@link android.preference.Preference Preference} is activated.
 */
public interface OnAccountPreferenceListener {

    /**
     * Called when an account is activated on settings screen.
     *
     * @param fragment The fragment that called the listener.
     * @param provider The storage provider associated with preference.
     */
    void onAccountSelected(Fragment fragment, ProviderType provider);

    /**
     * Called when user requests for account unlinking.
     *
     * @param fragment The fragment the listener should be attached to.
     * @param account The account to be unlinked.
     */
    void onUnlinkRequested(Fragment fragment, Account account);
}

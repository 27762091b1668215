package com.velnenor.androidapp.audiorecorder.shared.model;

/** Enum containing the supported types of providers for accounts, both local ones and cloud ones.
 * A provider type is also associated with an initial account state. The PRIVATE and PUBLIC providers default to the
 * LOGGED state which means no login will be required.
 */
public enum ProviderType {
    /**
     * The first flag marks local storage. The state is the account's initial state, and only
     * PRIVATE and PUBLIC start as LOGGED.
     */
    PRIVATE(true, Account.AccountState.LOGGED),

    PUBLIC(true, Account.AccountState.LOGGED),

    SDCARD(true, Account.AccountState.NOT_SET),

    /**
     * The three cloud providers are the only ones that are not local.
     */
    DROPBOX(false, Account.AccountState.NOT_SET),

    EVERNOTE(false, Account.AccountState.NOT_SET),

    GOOGLE_DRIVE(false, Account.AccountState.NOT_SET),

    /**
     * Stored by name in Operation.mProviderType, so constants must keep their names.
     */
    TEMP(true, Account.AccountState.NOT_SET),
    ;

    private final boolean mIsLocal;

    private final Account.AccountState mInitialState;

    ProviderType(boolean isLocal, Account.AccountState initialState) {
        mIsLocal = isLocal;
        mInitialState = initialState;
    }

    /**
     * Checks whether a provider stores its files locally or not.
     * If a provider does not store files locally it is typically considered to be
     * a cloud provider.
     * @return true if it's a local provider. False otherwise.
     */
    public boolean isLocal() {
        return mIsLocal;
    }

    /**
     * Fetches the initial state set for the provider type.
     * @return The initial state.
     */
    public Account.AccountState getInitialState() {
        return mInitialState;
    }
}

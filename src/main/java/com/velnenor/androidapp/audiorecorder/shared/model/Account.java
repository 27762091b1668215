/*
 * Persistent account record with one column per field and a generated id. createAccount builds a
 * new, unsaved account whose state and local flag both come from the chosen provider type.
 */
package com.velnenor.androidapp.audiorecorder.shared.model;

import com.velnenor.androidapp.common.model.hibernate.Entity;
import com.velnenor.androidapp.common.model.hibernate.ParcelableCreator;
import com.velnenor.androidapp.common.model.hibernate.annotations.Column;
import com.velnenor.androidapp.common.model.hibernate.annotations.GeneratedValue;
import com.velnenor.androidapp.common.model.hibernate.annotations.Id;
import com.velnenor.androidapp.common.model.hibernate.annotations.UniqueConstraint;

/**
 * Marks the provider column unique, so the storage layer holds at most one account per provider
 * type.
 */
@UniqueConstraint (
        columnNames = {Account.FIELD_PROVIDER}
)
public class Account extends Entity {

    // Column names are public so that queries and the annotations below share the same strings.
    public static final String FIELD_ID = "_id";
    public static final String FIELD_PROVIDER = "provider";
    public static final String FIELD_USER_NAME = "user_name";
    public static final String FIELD_USER_ID = "user_id";
    public static final String FIELD_ACCOUNT_STATE = "account_state";
    public static final String FIELD_IS_LOCAL = "is_local";

    // createAccount leaves this null; the @GeneratedValue annotation leaves assigning it to the
    // storage layer.
    @Id
    @GeneratedValue
    @Column(name = FIELD_ID)
    private Long mId;

    @Column(name = FIELD_PROVIDER)
    private ProviderType mProviderType;

    @Column(name = FIELD_USER_NAME)
    private String mUserName;

    @Column(name = FIELD_USER_ID)
    private String mUserId;

    // createAccount fills this from the provider's initial state; AccountState lists the possible
    // values.
    @Column(name = FIELD_ACCOUNT_STATE)
    private AccountState mState;

    // Copied from ProviderType.isLocal in createAccount and false otherwise.
    @Column(name = FIELD_IS_LOCAL)
    private boolean mIsLocal;

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public ProviderType getProviderType() {
        return mProviderType;
    }

    public void setProviderType(ProviderType providerType) {
        mProviderType = providerType;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public AccountState getState() {
        return mState;
    }

    public void setState(AccountState state) {
        mState = state;
    }

    public boolean isLocal() {
        return mIsLocal;
    }

    public void setIsLocal(boolean isLocal) {
        mIsLocal = isLocal;
    }

    // Builds a new creator on each call, unlike Entry, which shares one static instance.
    @Override
    public ParcelableCreator<? extends Entity> getCreator() {
        return new ParcelableCreator<Account>(Account.class);
    }

    // No id is set, so the result is unsaved; providerType must be non-null, because
    // getInitialState is called on it and a null would throw NullPointerException.
    public static Account createAccount(ProviderType providerType) {
        Account account = new Account();
        account.setProviderType(providerType);
        account.setState(providerType.getInitialState());
        account.setIsLocal(providerType.isLocal());
        return account;
    }

    /**
     * Possible Account states
     */
    public enum AccountState {
        /** State not set **/
        NOT_SET,
        /** The account is in the login process **/
        LOGGING,
        /** The account is logged in **/
        LOGGED,
        /** The account is not authenticated **/
        UNAUTHENTICATED,
        /** The account is being removed **/
        REMOVING,
        /** The account is blocked **/
        BLOCKED;
    }

}

package com.velnenor.androidapp.audiorecorder.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.common.command.AsyncCommand;
import com.velnenor.androidapp.common.model.database.DatabaseManager;
import com.velnenor.androidapp.common.model.hibernate.HibernateTable;

/**
 * Table of one row per ProviderType, keyed by the "provider" column; every write matches rows on
 * the enum name.
 */
public class AccountModel extends HibernateTable<Account> {

    public static final String MODEL_NAME = "account";
    public static final String EQUALS_VALUE = " = ? ";
    /**
     * Value stored in "is_local" for accounts that are not local, so getRemoteAccounts filters on
     * 0.
     */
    private static final int NON_LOCAL_ACCOUNT = 0;

    public AccountModel(Context context, DatabaseManager databaseManager) {
        super(context, databaseManager, Account.class);
    }

    @Override
    public void onModelCreated() {
        super.onModelCreated();
        // Seeds the local accounts off the calling thread, since InitDatabase runs queries and
        // inserts.
        new InitDatabase(getContext()).start();
    }
    /**
     Unlink the account by replacing it with a freshly created one.
     @param provider the {@link ProviderType} of the account to unlink.
     */
    public void unlink(ProviderType provider) {
        // The new account carries only the provider's defaults, so the stored row is overwritten
        // with that default state rather than deleted.
        Account account = Account.createAccount(provider);
        insert(account);
    }

    /**
     Insert the account to database.
     @param value the {@link Account} to insert.
     */
    @WorkerThread
    @Override
    public void insert(@NonNull Account value) {
        // Held across the whole replace so concurrent inserts for one provider cannot interleave.
        lock();
        try {
            ContentValues values = new ContentValues();
            String[] whereArgs = {value.getProviderType().name()};
            value.writeToContentValue(values, "");
            // Replaces the row whose provider matches, keeping at most one account per
            // ProviderType.
            replace(values, "provider" + EQUALS_VALUE, whereArgs);
        } finally {
            unlock();
        }
    }

    /**
     Get the database cursor for all accounts
     @return Accounts db cursor.
     */
    @WorkerThread
    public Cursor getAccounts() {
        return query(null, null, null, null, "provider");
    }

    /**
     Get the database cursor for the accounts that are not local.
     @return Remote Accounts db cursor.
     */
    @WorkerThread
    public Cursor getRemoteAccounts() {
        return query(null,
                "is_local" + EQUALS_VALUE,
                new String[]{String.valueOf(NON_LOCAL_ACCOUNT)},
                null,
                "provider");
    }

    /**
     Get the database cursor for all the logged accounts.
     @return Authorized Accounts db cursor.
     */
    @WorkerThread
    public Cursor getAuthorizedAccounts() {
        // Local accounts sort first (is_local DESC), then remote ones by provider name.
        return query(null,
                "account_state" + EQUALS_VALUE,
                new String[]{Account.AccountState.LOGGED.name()},
                null,
                "is_local DESC, provider ASC ");
    }

    /**
     Update the {@link Account.AccountState} of an account.
     @param provider Account {@link ProviderType}
     @param accountState the new {@link Account.AccountState} of the account
     */
    @WorkerThread
    public void updateAccountState(ProviderType provider, Account.AccountState accountState) {
        // Rows are matched by enum name, so renaming a ProviderType constant orphans its stored
        // row.
        String[] whereArgs = {provider.name()};
        lock();
        try {
            ContentValues values = new ContentValues();
            values.put("account_state", accountState.name());

            update(values, "provider" + EQUALS_VALUE, whereArgs);
        } finally {
            unlock();
        }
    }

    /**
     Get an account
     @param provider account {@link ProviderType}
     @return the requested account, or null if it is absent.
     */
    @Nullable
    @WorkerThread
    public Account getAccount(ProviderType provider) {
        Account account = null;
        Cursor c = null;
        try {
            // Only the first matching row is read; the cursor is always closed, even when
            // fromCursor throws.
            c = query(null, "provider" + EQUALS_VALUE, new String[]{provider.name()}, null, null);

            if (c != null && c.moveToFirst()) {
                account = fromCursor(c);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return account;
    }

    /**
     Get the "not logged" accounts
     @return Accounts db cursor.
     */
    @WorkerThread
    public Cursor getUnauthAccounts() {
        return query(null, "account_state" + EQUALS_VALUE,
                new String[]{Account.AccountState.UNAUTHENTICATED.name()}, null, null);
    }

    @Override
    public String getModelName() {
        return MODEL_NAME;
    }

    private class InitDatabase extends AsyncCommand {

        private InitDatabase(Context context) {
            super(context, null);
        }

        @Override
        protected boolean execute() {
            for (ProviderType value : ProviderType.values()) {
                Account account = AccountModel.this.getAccount(value);
                // Only local providers get a default row; remote ones appear when inserted
                // elsewhere, and an existing row is never overwritten.
                if (account == null && value.isLocal()) {
                    AccountModel.this.insert(Account.createAccount(value));
                }
            }
            return true;
        }
    }
}

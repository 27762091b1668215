/*
 * Asks the user to confirm unlinking a stored account. On confirmation, it unlinks the account
 * through the provider that matches the account's provider type. The account comes from the
 * fragment arguments on first creation and from the saved-instance bundle after recreation, both
 * under one key, so onCreateDialog can restore it from whichever bundle exists before the positive
 * button needs it.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.AureDialog;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;

public class UnlinkAccountDialog extends AureDialog implements DialogInterface.OnClickListener {

    /**
     * Key shared by the arguments bundle and the saved state bundle, so retrieveAccount reads
     * either one with the same key.
     */
    private static final String ARGS_ACCOUNT = "account";

    public static final String TAG = "UnlinkAccountDialog";

    private Account mAccount;

    public static void show(final FragmentManager fm, final Account account) {
        UnlinkAccountDialog fragment = newInstance(account);
        fragment.show(fm, TAG);
    }

    private static UnlinkAccountDialog newInstance(final Account account) {
        UnlinkAccountDialog fragment = new UnlinkAccountDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        AlertDialog.Builder builder = getBuilderWithTitle(getString(R.string.AURE_DIALOG_UNLINK_TITLE));
        // Restored while the dialog is built, so onSaveInstanceState has a value to write back if
        // the dialog is recreated and onClick has the account to unlink.
        mAccount = retrieveAccount(savedInstanceState);

        // A null listener on the negative button means that click only closes the dialog; only the
        // positive button is routed to onClick.
        builder.setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.ok, this)
                    .setMessage(R.string.AURE_DIALOG_UNLINK_TEXT);
        return builder.create();
    }

    private Account retrieveAccount(final Bundle savedInstanceState) {
        Account account;
        if (savedInstanceState == null) {
            account = getArguments().getParcelable(ARGS_ACCOUNT);
        } else {
            account = savedInstanceState.getParcelable(ARGS_ACCOUNT);
        }
        return account;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARGS_ACCOUNT, mAccount);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which == Dialog.BUTTON_POSITIVE) {
            ProviderType providerType = mAccount.getProviderType();
            AuReApp.getProviderManager().getProvider(providerType).unlink();
        }
    }
}

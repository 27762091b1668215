/*
 * Lists cloud storage accounts inside the wizard and hands taps on them to an AccountSignIn
 * helper, which either starts a sign-in or asks to unlink. The helper follows the fragment's
 * lifecycle: it restores saved state when the view is created, saves state with the fragment, is
 * restarted on each resume, receives activity results, and is finished and dropped on detach. The
 * adapter's loader is started once the list is set up and destroyed together with the view.
 */
package com.velnenor.androidapp.audiorecorder.activity.wizard;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.account.AccountSignIn;
import com.velnenor.androidapp.audiorecorder.activity.settingslist.AccountListAdapter;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;

public class WizardCloudFragment extends Fragment implements AdapterView.OnItemClickListener {

    private AccountListAdapter mAdapterAccount;
    private AccountSignIn mAccountListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizard_cloud, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final ListView cloudStoragesList = (ListView) view.findViewById(R.id.accounts_list);

        mAdapterAccount = new AccountListAdapter(getActivity(), getLoaderManager());
        mAccountListener = new AccountSignIn();

        // Restoring here lets the helper pick up state saved before the fragment was recreated.
        // savedInstanceState is null on first creation.
        mAccountListener.onRestoreInstanceState(savedInstanceState);

        cloudStoragesList.setAdapter(mAdapterAccount);
        cloudStoragesList.setOnItemClickListener(this);
        // Paired with destroyLoader in onDestroyView, so each created view starts exactly one
        // loader and releases it when the view goes away.
        mAdapterAccount.initLoader();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAdapterAccount.destroyLoader();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper is only created in onViewCreated and is set to null in onDetach, so every use
        // of it outside item clicks checks for null first.
        if (mAccountListener != null) {
            mAccountListener.onSaveInstanceState(outState);
        }
    }

    /**
     * Each resume finishes any pending sign-in; the listener is kept for later item taps.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAccountListener != null) {
            mAccountListener.onRestart();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mAccountListener != null) {
            mAccountListener.onFinish();
            mAccountListener = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mAccountListener != null) {
            // resultCode is not forwarded; the helper works from requestCode and data alone.
            mAccountListener.onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Account account = mAdapterAccount.getItem(position);
        if (account != null) {
            Account.AccountState state = account.getState();

            // An account that is not signed in or not configured starts a sign-in for its
            // provider. A signed-in account asks to unlink. Any other state is ignored.
            if (state == Account.AccountState.UNAUTHENTICATED || state == Account.AccountState.NOT_SET) {
                mAccountListener.onAccountSelected(this, account.getProviderType());
            } else if (state == Account.AccountState.LOGGED) {
                mAccountListener.onUnlinkRequested(this, account);
            }
        }
    }
}

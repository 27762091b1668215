/*
 * Shows the settings screen as three grids: information, general settings and linked accounts.
 * Each grid is backed by its own adapter. The general and account adapters load through loaders,
 * which are started in onActivityCreated and onStart and destroyed in onStop and onDestroy.
 * Account taps come to this fragment, which passes them to an AccountSignIn. That listener also
 * receives activity results and saved state until onDetach drops it.
 */
package com.velnenor.androidapp.audiorecorder.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.account.AccountSignIn;
import com.velnenor.androidapp.audiorecorder.activity.settingslist.AccountListAdapter;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.ApplicationScreen;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.view.CustomGridView;

/**
 * A Fragment that shows the concatenated settings list.
 */
public class SettingsFragment extends Fragment implements AdapterView.OnItemClickListener {
    private GeneralListAdapter mAdapterGeneral;
    private InformationSettingsAdapter mInfoAdapter;
    private AccountListAdapter mAdapterAccount;
    private AccountSignIn mAccountListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Created here and dropped in onDetach.
        mAccountListener = new AccountSignIn();
        AppCompatActivity act = (AppCompatActivity) getActivity();
        // The host must be an AppCompatActivity with a support action bar, or this cast and call
        // fail.
        act.getSupportActionBar().setTitle(getString(R.string.AURE_TITLE_SETTINGS));
        return inflater.inflate(R.layout.fragment_settings, null, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CustomGridView infoView = (CustomGridView) view
                .findViewById(R.id.settings_information_grid);
        CustomGridView generalView = (CustomGridView) view.findViewById(R.id.settings_general_grid);
        CustomGridView accountView = (CustomGridView) view.findViewById(R.id.settings_account_grid);
        FragmentActivity context = getActivity();

        // The information and general adapters register themselves as click listeners on their
        // grids. Only the account grid's clicks come to this fragment.
        mInfoAdapter = new InformationSettingsAdapter(context, infoView);
        mAdapterGeneral = new GeneralListAdapter(context, getLoaderManager(), generalView);
        mAdapterAccount = new AccountListAdapter(context, getLoaderManager());

        generalView.setAdapter(mAdapterGeneral);
        infoView.setAdapter(mInfoAdapter);
        accountView.setAdapter(mAdapterAccount);
        accountView.setOnItemClickListener(this);
        // Restores any pending sign-in state that onSaveInstanceState stored. On first creation
        // the bundle passed here is null.
        mAccountListener.onRestoreInstanceState(savedInstanceState);
        AuReApp.getAnalyticsManager().sendScreenView(ApplicationScreen.SETTINGS);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mAccountListener != null) {
            // Each start finishes any pending authentication; the listener is kept for later
            // account clicks.
            mAccountListener.onRestart();
        }
        // Loaders are destroyed in onStop and started again here, so returning to the screen
        // reloads both lists from the current model state.
        mAdapterGeneral.initLoader();
        mAdapterAccount.initLoader();
    }

    @Override
    public void onStop() {
        super.onStop();
        mAdapterGeneral.destroyLoader();
        mAdapterAccount.destroyLoader();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once the listener is null, onStart, onActivityResult and onSaveInstanceState all skip
        // it.
        if (mAccountListener != null) {
            mAccountListener.onFinish();
            mAccountListener = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mAccountListener != null) {
            // Passes the result on so a sign-in activity started from this fragment can finish
            // authentication.
            mAccountListener.onActivityResult(requestCode, data);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaders also start here, before onStart runs again.
        mAdapterGeneral.initLoader();
        mAdapterAccount.initLoader();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAccountListener != null) {
            mAccountListener.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loaders are destroyed again before the adapters drop their references. The account
        // adapter is only set to null and gets no onDestroy call.
        mAdapterGeneral.destroyLoader();
        mAdapterAccount.destroyLoader();
        mInfoAdapter.onDestroy();
        mAdapterGeneral.onDestroy();
        mInfoAdapter = null;
        mAdapterGeneral = null;
        mAdapterAccount = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null account is ignored. States other than UNAUTHENTICATED, NOT_SET and LOGGED do
        // nothing.
        final Account account = mAdapterAccount.getItem(position);
        if (account != null) {
            final Account.AccountState state = account.getState();
            if (state == Account.AccountState.UNAUTHENTICATED
                    || state == Account.AccountState.NOT_SET) {
                // Unauthenticated or unset accounts start sign-in; logged-in accounts ask to
                // unlink.
                mAccountListener.onAccountSelected(this, account.getProviderType());
            } else if (state == Account.AccountState.LOGGED) {
                mAccountListener.onUnlinkRequested(this, account);
            }
        }
    }
}

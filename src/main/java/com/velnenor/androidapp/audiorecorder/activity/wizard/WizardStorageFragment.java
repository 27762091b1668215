/*
 * Lets the user pick the file storage location from a single-choice list of providers. Tapping an
 * enabled provider writes it to the settings model; tapping any other provider shows an SD card
 * confirmation dialog. As the adapter binds each row it calls onUpdate, which checks the row whose
 * provider matches the stored location, so the highlight follows the saved setting and not just
 * the tap.
 */
package com.velnenor.androidapp.audiorecorder.activity.wizard;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.account.CheckProviderState;
import com.velnenor.androidapp.audiorecorder.activity.dialog.sdcard.SdCardConfirmationDialog;
import com.velnenor.androidapp.audiorecorder.activity.settingslist.ProviderListAdapter;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.common.activity.adapter.ItemAdapter;

public class WizardStorageFragment extends Fragment implements AdapterView.OnItemClickListener, ProviderListAdapter.UpdateCallback {

    private ProviderListAdapter mAdapter;
    private ListView mListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizard_storage, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mAdapter = new ProviderListAdapter(getActivity(), getLoaderManager(), this);
        mListView = (ListView) view.findViewById(R.id.storage_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The loader runs only while the fragment is started. onStop destroys it, so the list is
        // loaded again each time the page is started again.
        mAdapter.initLoader();
    }

    @Override
    public void onStop() {
        super.onStop();
        mAdapter.destroyLoader();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Account account = mAdapter.getItem(position);
        if (account == null) {
            return;
        }
        ProviderType selectedProvider = account.getProviderType();
        CheckProviderState state = new CheckProviderState(selectedProvider);
        // A disabled provider is not saved; the dialog is shown on the activity's fragment manager
        // instead.
        if (state.isProviderEnabled()) {
            AuReApp.getModel().getSettingsModel().setLocationFileStorage(selectedProvider);
        } else {
            SdCardConfirmationDialog.display(getActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void onUpdate(Context context, ItemAdapter<Account> adapter, int position, Account item) {
        ProviderType providerType = AuReApp.getModel().getSettingsModel().getFileStorageLocation();
        // Passing false clears rows for other providers, so in single choice mode only the row for
        // the saved location stays checked.
        mListView.setItemChecked(position, item.getProviderType() == providerType);
    }
}

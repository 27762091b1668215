/*
 * Shows the storage providers as a single-choice list and applies the user's pick.
 * ProviderListAdapter loads the rows and calls onUpdate for each one, which checks the row whose
 * provider matches the current storage location. Picking an enabled provider saves it as the
 * storage location, while picking one that is not enabled opens SdCardConfirmationDialog instead.
 * The adapter's loader is started in onCreateDialog and destroyed in onDestroy.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.storagereceiver;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.account.CheckProviderState;
import com.velnenor.androidapp.audiorecorder.activity.dialog.AureDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.sdcard.SdCardConfirmationDialog;
import com.velnenor.androidapp.audiorecorder.activity.settingslist.ProviderListAdapter;
import com.velnenor.androidapp.audiorecorder.shared.model.Account;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.common.activity.adapter.ItemAdapter;

public class StorageReceiverDialog extends AureDialog
        implements AdapterView.OnItemClickListener, ProviderListAdapter.UpdateCallback {

    private static final String TAG = "StorageReceiverDialog";

    private ListView mListView;

    private ProviderListAdapter mListAdapter;

    public static void show(FragmentManager fragmentManager) {
        // Adds the dialog only to a live manager, and only once per TAG.
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            Fragment dialog = fragmentManager.findFragmentByTag(TAG);
            if (dialog == null) {
                fragmentManager.beginTransaction().add(newInstance(), TAG).commitAllowingStateLoss();
            }
        }
    }

    private static StorageReceiverDialog newInstance() {
        return new StorageReceiverDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = buildView();
        String title = getString(R.string.AURE_DIALOG_PREF_STORAGE_TITLE);

        // Must follow buildView, which creates mListAdapter.
        mListAdapter.initLoader();

        AlertDialog.Builder builder = getBuilderWithTitle(title);
        if (view != null) {
            builder.setView(view);
        }

        return builder.create();
    }

    private View buildView() {

        FragmentActivity activity = getActivity();
        LoaderManager loaderManager = getLoaderManager();
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_storage_receiver, null);

        // The dialog passes itself as the UpdateCallback, so onUpdate can mark rows in mListView.
        mListAdapter = new ProviderListAdapter(activity, loaderManager, this);
        mListView = (ListView) view.findViewById(R.id.list);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mListAdapter);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Account account = mListAdapter.getItem(position);
        if (account != null) {
            ProviderType providerType = account.getProviderType();
            if (new CheckProviderState(providerType).isProviderEnabled()) {
                AuReApp.getModel().getSettingsModel().setLocationFileStorage(providerType);
            } else {
                // Any provider that is not enabled, whatever its type, leads to the SD card
                // confirmation rather than a settings change. That dialog is added to the
                // activity's fragment manager, not this dialog's.
                SdCardConfirmationDialog.display(getActivity().getSupportFragmentManager());
            }
        }
        // Dismisses on every click, including when getItem returns null.
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loader started in onCreateDialog.
        mListAdapter.destroyLoader();
    }

    @Override
    public void onUpdate(Context context, ItemAdapter<Account> adapter, int position, Account account) {
        // Compares each row against the stored location. For example, with SDCARD stored, the
        // SDCARD row is set checked and every other row is set unchecked.
        ProviderType providerType = AuReApp.getModel().getSettingsModel().getFileStorageLocation();
        boolean checked = account.getProviderType() == providerType;
        mListView.setItemChecked(position, checked);
    }

}

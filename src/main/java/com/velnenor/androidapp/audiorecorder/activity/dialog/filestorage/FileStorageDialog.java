/*
 * Lets the user choose where recordings are stored from a single-choice list of provider accounts.
 * ProviderListAdapter loads the accounts through this fragment's LoaderManager, started in
 * onCreateDialog and destroyed in onDestroy, and its onUpdate callback checks the row whose
 * provider type matches the stored location. A tap and a long press both go to selectStorage,
 * which saves the location if the provider is enabled or else shows the SD card confirmation
 * dialog, notifies the host when it implements SetFileStorageCallback, and dismisses.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.filestorage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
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

/**
 * Alert dialog for user interaction when changing file location setting.
 */
public class FileStorageDialog extends AureDialog implements AdapterView.OnItemClickListener,
        ProviderListAdapter.UpdateCallback,
        AdapterView.OnItemLongClickListener {

    public static final String TAG = "FileStorageDialog";

    private SetFileStorageCallback mSetFileStorageCallback;
    private ListView mListView;
    private ProviderListAdapter mListAdapter;

    /**
     * Show the dialog.
     * @param fm fragment manager.
     */
    public static void show(FragmentManager fm) {
        if (fm == null || fm.isDestroyed()) {
            return;
        }

        if (fm.findFragmentByTag(TAG) == null) {
            fm.beginTransaction().add(newInstance(), TAG).commitAllowingStateLoss();
        }
    }

    private static FileStorageDialog newInstance() {
        FileStorageDialog dialog = new FileStorageDialog();
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity need not implement the callback; if it does not, the field stays null
        // and notifications are skipped.
        try {
            mSetFileStorageCallback = (SetFileStorageCallback) context;
        } catch (ClassCastException e) {
            mSetFileStorageCallback = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mSetFileStorageCallback = null;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = buildView();

        // Must follow buildView, which is where mListAdapter is created.
        mListAdapter.initLoader();

        AlertDialog.Builder builder = getBuilderWithTitle(
                getString(R.string.AURE_SETTINGS_FILE_STORAGE));
        if (view != null) {
            builder.setView(view);
        }

        return builder.create();
    }

    private View buildView() {
        FragmentActivity activity = getActivity();
        View view = activity.getLayoutInflater()
                .inflate(R.layout.dialog_file_storage_list, null);

        mListAdapter = new ProviderListAdapter(activity, getLoaderManager(), this);

        mListView = (ListView) view.findViewById(R.id.list);
        // Single choice mode makes each setItemChecked in onUpdate leave only one row checked.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectStorage(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListAdapter.destroyLoader();
        mSetFileStorageCallback = null;
    }

    @Override
    public void onUpdate(Context context, ItemAdapter<Account> adapter, int position,
                         Account item) {

        ProviderType current = AuReApp.getModel()
                .getSettingsModel()
                .getFileStorageLocation();

        // Example: if the stored location matches the provider type of the account at position 2,
        // that row is checked; rows updated with false are unchecked.
        mListView.setItemChecked(position, item.getProviderType() == current);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectStorage(position);
        // Returning true consumes the long press so no click is delivered for it.
        return true;
    }

    private void selectStorage(int position) {
        Account account = mListAdapter.getItem(position);
        // With no account at the position nothing is saved or reported, but the dialog is still
        // dismissed.
        if (account != null) {
            ProviderType type = account.getProviderType();
            if (new CheckProviderState(type).isProviderEnabled()) {
                AuReApp.getModel().getSettingsModel().setLocationFileStorage(type);
            } else {
                SdCardConfirmationDialog.display(getActivity().getSupportFragmentManager());
            }

            // Fires with the picked type even when the provider was not enabled and the setting
            // was left unchanged.
            if (mSetFileStorageCallback != null) {
                mSetFileStorageCallback.onFileStorageChanged(type);
            }
        }

        dismiss();
    }

    /**
     * Callback from FileStorageDialog when file storage location has changed.
     */
    public interface SetFileStorageCallback {
        /**
         * Callback method when file storage location has changed.
         */
        void onFileStorageChanged(ProviderType type);
    }
}

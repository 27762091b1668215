/*
 * Shows the data transfer choices as a single-choice list inside an alert dialog and closes the
 * dialog as soon as an option is picked. The adapter both feeds the list and handles its clicks.
 * It then calls back into the dialog, which dismisses itself. The adapter is released in
 * onDestroy.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.datatransfer;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.AureDialog;

public class DataTransferDialog extends AureDialog implements DataTransferAdapter.OnOptionSelectedListener {

    public static final String TAG = "DataTransferDialog";

    private DataTransferAdapter mAdapter;

    /**
     * Shows the DataTransferDialog
     * @param fm the FragmentManager
     */
    public static void show(FragmentManager fm) {
        // Nothing is shown when the manager is missing or destroyed, or when a fragment with this
        // tag is already attached, so repeated calls give one dialog.
        if (fm == null || fm.isDestroyed() || fm.findFragmentByTag(TAG) != null) {
            return;
        }

        DataTransferDialog dialog = DataTransferDialog.newInstance();
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state.
        fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
    }

    private static DataTransferDialog newInstance() {
        return new DataTransferDialog();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = buildView();
        AlertDialog.Builder builder = getBuilderWithTitle(
                getString(R.string.AURE_SETTINGS_DATA_TRANSFER));
        if (view != null) {
            builder.setView(view);
        }
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mAdapter is only set in buildView; if the dialog is destroyed before onCreateDialog ran,
        // it is still null and there is nothing to release.
        if (mAdapter != null) {
            mAdapter.onDestroy();
            mAdapter = null;
        }
    }

    private View buildView() {
        FragmentActivity activity = getActivity();
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_transfer_mode, null);

        ListView listView = (ListView)view.findViewById(R.id.list);
        mAdapter = new DataTransferAdapter(activity, listView, this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mAdapter);
        // Single choice mode is what lets the adapter's setItemChecked mark exactly one row.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return view;
    }

    @Override
    public void onOptionSelected() {
        // Dismissing here means every click on an option closes the dialog right after the mode is
        // stored.
        dismiss();
    }
}

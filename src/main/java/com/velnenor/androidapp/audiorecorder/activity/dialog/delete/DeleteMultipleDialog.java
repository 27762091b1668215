/*
 * Asks the user to confirm deleting a list of recordings. On OK it passes the list to the provider
 * manager for deletion and leaves multiple selection mode. The list travels in the fragment
 * arguments and is written into the saved state under the same key, so a recreated dialog reads
 * the same entries. Taps outside the dialog do not cancel it.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.delete;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.AureDialog;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

import java.util.ArrayList;

public class DeleteMultipleDialog extends AureDialog implements DialogInterface.OnClickListener {

    public static final String TAG = "DeleteMultipleDialog";
    private static final String ARGS_ENTRY = "args_entry";

    private ArrayList<Entry> mEntries;

    /**
     * Shows the DeleteMultipleDialog
     * @param fm the FragmentManager
     * @param entries the list of entries
     */
    public static void show(FragmentManager fm, ArrayList<Entry> entries) {
        // Returns without showing anything if the manager is null or destroyed, or if a dialog
        // with this tag is already present.
        if (fm == null || fm.isDestroyed() || fm.findFragmentByTag(TAG) != null) {
            return;
        }

        DeleteMultipleDialog dialog = DeleteMultipleDialog.newInstance(entries);
        fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
    }

    private static DeleteMultipleDialog newInstance(ArrayList<Entry> entries) {
        DeleteMultipleDialog dialog = new DeleteMultipleDialog();

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARGS_ENTRY, entries);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A first creation reads the list from the arguments set in newInstance; a recreation
        // reads the list stored by onSaveInstanceState under the same key.
        if (savedInstanceState == null) {
            mEntries = getArguments().getParcelableArrayList(ARGS_ENTRY);
        } else {
            mEntries = savedInstanceState.getParcelableArrayList(ARGS_ENTRY);
        }
        AlertDialog.Builder builder =
                getBuilderWithTitle(getString(R.string.AURE_DELETE_MULTIPLE_TITLE));
        builder.setMessage(R.string.AURE_DELETE_MULTIPLE_TEXT)
                .setNegativeButton(android.R.string.cancel, this)
                .setPositiveButton(android.R.string.ok, this);

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taps outside the dialog no longer cancel it.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Skipped when no list was read, leaving the saved state without this key.
        if (mEntries != null) {
            outState.putParcelableArrayList(ARGS_ENTRY, mEntries);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // An empty or missing list skips the delete call, but multiple selection is still
                // switched off.
                if (mEntries != null && mEntries.size() > 0) {
                    AuReApp.getProviderManager().deleteFile(mEntries);
                }
                AuReApp.getModel().getSelectionModel().setMultipleSelection(false);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialogInterface.dismiss();
                break;
            default:
                break;
        }
    }
}

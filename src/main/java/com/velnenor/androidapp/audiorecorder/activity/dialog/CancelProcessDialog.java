/*
 * Asks the user to confirm cancelling an entry's pending request and, on yes, tells the provider
 * manager to cancel it by the entry's request id. show adds at most one instance per fragment
 * manager, found by TAG. The entry travels in the fragment arguments and is copied into the saved
 * state so it survives recreation.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.model.TimelineEntry;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

/**
 * Dialog for cancelling the processing of an entry.
 */
public class CancelProcessDialog extends AureDialog implements DialogInterface.OnClickListener {

    public static final String TAG = "CancelProcessDialog";

    private static final String ARGS_ENTRY = "args_entry";
    private TimelineEntry mEntry;

    /**
     * Shows an CancelProcessDialog.
     *
     * @param fm the hosting {@link FragmentManager}.
     * @param entry the entry of the still not processed item.
     */
    public static void show(FragmentManager fm, Entry entry) {
        // Does nothing when the manager is missing, destroyed, or already holds a dialog under
        // TAG, so repeated calls don't stack dialogs.
        if (fm != null && !fm.isDestroyed() && fm.findFragmentByTag(TAG) == null) {
            CancelProcessDialog dialog = CancelProcessDialog.newInstance(entry);
            // commitAllowingStateLoss lets this run even after the host has saved its state,
            // though the added dialog is then lost if the host is restored.
            fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        }
    }

    private static CancelProcessDialog newInstance(Entry entry) {
        CancelProcessDialog dialog = new CancelProcessDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ENTRY, entry);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedState) {
        // A null savedState means first creation, so the entry comes from the arguments; after
        // recreation it is read from the bundle written by onSaveInstanceState.
        if (savedState == null) {
            mEntry = getArguments().getParcelable(ARGS_ENTRY);
        } else {
            mEntry = savedState.getParcelable(ARGS_ENTRY);
        }

        AlertDialog.Builder builder = getBuilderWithTitle(
                getString(R.string.AURE_DIALOG_AUDIO_CANCEL_REQUEST_TITLE));

        builder.setMessage(R.string.AURE_DIALOG_AUDIO_CANCEL_REQUEST_MESSAGE)
                .setNegativeButton(android.R.string.no, this)
                .setPositiveButton(android.R.string.yes, this);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mEntry != null) {
            outState.putParcelable(ARGS_ENTRY, mEntry);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button also reaches this listener, but only the positive one acts; either
        // way the dialog is dismissed.
        if (which == Dialog.BUTTON_POSITIVE) {
            AuReApp.getProviderManager().cancelRequest(mEntry.getRequestId());
        }
    }

}

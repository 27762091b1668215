/*
 * Asks the user to confirm deleting one recording, showing its quoted simple name in the message.
 * On OK it deletes the file through the provider manager and leaves multiple selection mode. The
 * entry is carried in the arguments and saved again on state save. After each click an optional
 * listener learns whether a delete happened. The listener lives only in a field, so a recreated
 * dialog has none until setListener is called again.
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
import com.velnenor.androidapp.audiorecorder.activity.recorder.listener.OnDialogDismissedListener;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

import java.text.MessageFormat;

public class DeleteSingleDialog extends AureDialog implements DialogInterface.OnClickListener {

    public static final String TAG = "DeleteSingleDialog";
    private static final String ARGS_ENTRY = "args_entry";

    private Entry mEntry;
    /**
     * Not part of the arguments or the saved state; cleared in onDestroy.
     */
    private OnDialogDismissedListener mListener;

    /**
     * Shows the DeleteSingleDialog
     * @param fm the FragmentManager
     * @param entry the recording entry
     */
    public static void show(FragmentManager fm, Entry entry) {
        if (fm == null || fm.isDestroyed() || fm.findFragmentByTag(TAG) != null) {
            return;
        }

        DeleteSingleDialog dialog = DeleteSingleDialog.newInstance(entry);
        fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
    }

    /**
     * Creates a new instance of the DeleteSingleDialog
     * @param entry the recording entry
     * @return DeleteSingleDialog the newly created DeleteSingleDialog
     */
    public static DeleteSingleDialog newInstance(Entry entry) {
        // Unlike show, this builds the dialog without attaching it, so a caller can call
        // setListener before adding it.
        DeleteSingleDialog dialog = new DeleteSingleDialog();

        Bundle args = new Bundle();
        args.putParcelable(ARGS_ENTRY, entry);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }

    public void setListener(OnDialogDismissedListener listener) {
        mListener = listener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mEntry = getArguments().getParcelable(ARGS_ENTRY);
        } else {
            mEntry = savedInstanceState.getParcelable(ARGS_ENTRY);
        }

        AlertDialog.Builder builder =
                getBuilderWithTitle(getString(R.string.AURE_DIALOG_AUDIO_DELETE_TITLE));
        // The entry must be present here or getSimpleName throws. A simple name of Memo becomes
        // "Memo" with its quotes, and MessageFormat puts it where the message string has its {0}
        // argument.
        String name = "\"" + mEntry.getSimpleName() + "\"";
        String message = getString(R.string.AURE_DIALOG_AUDIO_DELETE_MESSAGE);
        builder.setMessage(MessageFormat.format(message, name))
                .setNegativeButton(android.R.string.cancel, this)
                .setPositiveButton(android.R.string.ok, this);

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a non-null entry is saved.
        if (mEntry != null) {
            outState.putParcelable(ARGS_ENTRY, mEntry);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Stays false for cancel or any other button, so the listener is told that no delete
        // happened.
        boolean deleted = false;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                AuReApp.getProviderManager().deleteFile(mEntry);
                AuReApp.getModel().getSelectionModel().setMultipleSelection(false);
                deleted = true;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialogInterface.dismiss();
                break;
            default:
                break;
        }
        // The listener hears every click this dialog receives, not only OK.
        if (mListener != null) {
            mListener.onDialogDismissed(deleted);
        }
    }
}

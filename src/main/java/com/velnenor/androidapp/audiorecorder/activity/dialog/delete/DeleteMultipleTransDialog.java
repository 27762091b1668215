/*
 * Asks the user to confirm deleting the transcripts of several recordings. On OK it looks up each
 * recording's transcript by id, deletes it through the transcription model, and then leaves
 * transcription multiple selection. The entries come from the fragment arguments on first creation
 * and from the saved state after recreation; onSaveInstanceState stores them under the same key.
 * Taps outside the dialog do not cancel it.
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
import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;

import java.util.ArrayList;

public class DeleteMultipleTransDialog extends AureDialog implements DialogInterface.OnClickListener {

    /**
     * The tag is the class's simple name, which show uses to detect a dialog that is already
     * attached.
     */
    public static final String TAG = DeleteMultipleTransDialog.class.getSimpleName();
    private static final String ARGS_ENTRY = "args_entry";

    private ArrayList<Entry> mEntries;

    /**
     * Shows the DeleteMultipleTransDialog
     * @param fm the FragmentManager
     * @param entries the list of entries
     */
    public static void show(FragmentManager fm, ArrayList<Entry> entries) {
        // Returns without adding a second dialog when one with this tag is already attached, or
        // when the manager is null or destroyed.
        if (fm == null || fm.isDestroyed() || fm.findFragmentByTag(TAG) != null) {
            return;
        }

        DeleteMultipleTransDialog dialog = DeleteMultipleTransDialog.newInstance(entries);
        fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
    }

    private static DeleteMultipleTransDialog newInstance(ArrayList<Entry> entries) {
        DeleteMultipleTransDialog dialog = new DeleteMultipleTransDialog();

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARGS_ENTRY, entries);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreation reads the list saved in onSaveInstanceState; a first creation reads the
        // arguments set in newInstance.
        if (savedInstanceState == null) {
            mEntries = getArguments().getParcelableArrayList(ARGS_ENTRY);
        } else {
            mEntries = savedInstanceState.getParcelableArrayList(ARGS_ENTRY);
        }
        AlertDialog.Builder builder =
                getBuilderWithTitle(getString(R.string.AURE_TRANSCRIPTION_DELETE_MULTIPLE_TITLE));
        // The message text is shared with the recordings delete dialog; only the title differs.
        builder.setMessage(R.string.AURE_DELETE_MULTIPLE_TEXT)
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
        if (mEntries != null) {
            outState.putParcelableArrayList(ARGS_ENTRY, mEntries);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (mEntries != null && mEntries.size() > 0) {
                    // Each entry costs one lookup and one delete: two entries mean two transcript
                    // lookups by entry id and two delete calls.
                    for(Entry entry : mEntries) {
                        Transcript transcript = AuReApp.getModel().getTranscriptionModel().getTranscript(entry.getId());
                        AuReApp.getModel().getTranscriptionModel().delete(transcript);
                    }
                }
                // Transcription multiple selection is turned off even when the list was empty.
                AuReApp.getModel().getTranscriptionSelectionModel().setMultipleSelection(false);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialogInterface.dismiss();
                break;
            default:
                break;
        }
    }
}

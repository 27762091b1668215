/*
 * Asks the user to confirm deleting one transcript and, on OK, removes it through the app's
 * transcription model. show() builds the fragment with newInstance(), which puts the transcript in
 * the arguments bundle. onCreateDialog reads it back from the arguments or from saved state, and
 * looks up the owning entry to name it in the message. Either button then tells the optional
 * listener whether a delete happened.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.delete;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.AureDialog;
import com.velnenor.androidapp.audiorecorder.activity.recorder.listener.OnDialogDismissedListener;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Transcript;

import java.text.MessageFormat;

public class DeleteSingleTranscriptDialog extends AureDialog implements DialogInterface.OnClickListener {

    public static final String TAG = "DeleteSingleTranscriptDialog";

    private static final String ARGS_TRANSCRIPT = "args_transcript";

    private Transcript mTranscript;

    private OnDialogDismissedListener mListener;

    /**
     * Does nothing when the manager is null or destroyed, and adds nothing if a fragment with TAG
     * already exists, so repeated calls show at most one dialog; commitAllowingStateLoss lets the
     * add go through even after the host has saved its state.
     */
    public static void show(FragmentManager fragmentManager, Transcript transcript) {
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            DeleteSingleTranscriptDialog dialog = newInstance(transcript);
            fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
        }
    }

    public DeleteSingleTranscriptDialog() {

    }

    public static DeleteSingleTranscriptDialog newInstance(@NonNull Transcript transcript) {

        DeleteSingleTranscriptDialog dialog = new DeleteSingleTranscriptDialog();

        Bundle args = new Bundle();
        args.putParcelable(ARGS_TRANSCRIPT, transcript);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The listener is not kept in saved state, so a recreated dialog reports nothing until
        // setListener is called again.
        mListener = null;
    }

    public void setListener(OnDialogDismissedListener listener) {

        this.mListener = listener;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // After recreation the transcript comes from the bundle that onSaveInstanceState filled
        // under the same key as the arguments.
        if (savedInstanceState == null) {
            mTranscript = getArguments().getParcelable(ARGS_TRANSCRIPT);
        } else {
            mTranscript = savedInstanceState.getParcelable(ARGS_TRANSCRIPT);
        }

        Entry entry = null;
        Long id = mTranscript.getEntryId();
        if (id != null) {
            entry = AuReApp.getModel().getEntryModel().getEntry(id);
        }

        // A transcript with no entry id, or whose entry is not found, gives an empty name, so the
        // message shows only a pair of quotes.
        String entryName = entry != null ? entry.getSimpleName() : "";

        String title = getString(R.string.AURE_DIALOG_TRANSCRIPT_DELETE_TITLE);
        String messageFormat = getString(R.string.AURE_DIALOG_TRANSCRIPT_DELETE_MESSAGE);
        String message = MessageFormat.format(messageFormat, "\"" + entryName + "\"");
        AlertDialog.Builder dialogBuilder = getBuilderWithTitle(title);
        dialogBuilder.setMessage(message)
                .setNegativeButton(android.R.string.cancel, this)
                .setPositiveButton(android.R.string.ok, this);

        return dialogBuilder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Touching outside no longer closes the dialog; the back key still cancels it, which does
        // not reach onClick, so the listener is not told.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {

        if (mTranscript != null) {
            state.putParcelable(ARGS_TRANSCRIPT, mTranscript);
        }
        super.onSaveInstanceState(state);
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        boolean deleted = false;

        // deleted becomes true only for OK, after the model's delete call has returned; both
        // buttons notify the listener.
        if (id == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
        } else if (id == DialogInterface.BUTTON_POSITIVE) {
            AuReApp.getModel().getTranscriptionModel().delete(mTranscript);
            deleted = true;
        }

        if (mListener != null) {
            mListener.onDialogDismissed(deleted);
        }
    }
}

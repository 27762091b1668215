/*
 * Reports a recorder error during the Mic Test as a one-button alert built on AureDialog. Callers
 * go through the static show method. It adds a new instance to the given FragmentManager under a
 * fixed tag. The tag lookup keeps a second copy from being stacked while one is already attached.
 * The dialog's own click handler closes it when OK is pressed.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.mictest;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.AureDialog;

/**
 * This dialog is shown if the recorder ends in an error while the Mic Test runs, for example
 * because the microphone could not be opened, which ends the test.
 */
public class MicTestErrorDialog extends AureDialog implements DialogInterface.OnClickListener {
    /**
     * Also serves as the fragment tag in show, so it must stay unique among the fragments of the
     * manager it is added to.
     */
    private static final String TAG = "MicTestErrorDialog";

    /**
     * Shows the dialog if it is not already shown.
     * @param fm the FragmentManager used to display the dialog.
     */
    public static void show(FragmentManager fm) {
        // A null or destroyed manager, or a fragment already present under this tag, makes the
        // call do nothing. commitAllowingStateLoss lets the dialog be added even after the
        // activity's state was saved, in which case the dialog is not part of that saved state.
        if (fm != null && !fm.isDestroyed() && (fm.findFragmentByTag(TAG) == null)) {
            fm.beginTransaction()
                    .add(newInstance(), TAG)
                    .commitAllowingStateLoss();
        }
    }

    private static MicTestErrorDialog newInstance() {
        return new MicTestErrorDialog();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = getBuilderWithTitle(
                getString(R.string.AURE_DIALOG_TITLE_ERROR));
        builder.setMessage(getString(R.string.AURE_DIALOG_MSG_ERROR_MICROPHONE))
                .setPositiveButton(android.R.string.ok, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is given this listener, so OK is the one click that closes the
        // dialog here.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dismiss();
        }
    }
}

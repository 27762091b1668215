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
 * This dialog is shown if an operation from the Extension
 * is running while the Mic Test runs, which ends the test.
 */
public class MicTestExtensionErrorDialog extends AureDialog implements DialogInterface.OnClickListener {
    private static final String TAG = "MicTestExtensionErrorDialog";

    /**
     * Shows the dialog if it is not already shown.
     * @param fm the FragmentManager used to display the dialog.
     */
    public static void show(FragmentManager fm) {
        // The tag check keeps a second error dialog from stacking when several updates report the
        // extension.
        if (fm != null && !fm.isDestroyed() && (fm.findFragmentByTag(TAG) == null)) {
            fm.beginTransaction()
                    .add(newInstance(), TAG)
                    .commitAllowingStateLoss();
        }
    }

    private static MicTestExtensionErrorDialog newInstance() {
        return new MicTestExtensionErrorDialog();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = getBuilderWithTitle(
                getString(R.string.AURE_DIALOG_TITLE_ERROR));
        builder.setMessage(getString(R.string.AURE_DIALOG_MESSAGE_MICROPHONE_ERROR))
                .setPositiveButton(android.R.string.ok, this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button is set, so this is the only click that dismisses.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dismiss();
        }
    }
}

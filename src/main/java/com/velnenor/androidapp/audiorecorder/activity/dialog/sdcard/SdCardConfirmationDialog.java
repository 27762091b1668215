/*
 * Asks the user to confirm storing recordings on the SD card and acts on the answer. OK opens
 * SdCardPathActivity. Cancel starts a background command that removes pending SD card move-file
 * operations, then restores the previous storage location setting. Touching outside does not close
 * the dialog. Closing it with the back key calls no click handler, so neither branch runs.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.sdcard;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.AureDialog;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.common.activity.sdcard.SdCardPathActivity;
import com.velnenor.androidapp.common.command.AsyncCommand;

public class SdCardConfirmationDialog extends AureDialog implements DialogInterface.OnClickListener {

    private static final String TAG = "SdCardConfirmationDialog";

    public static void display(FragmentManager fragmentManager) {
        // Adds the dialog only when the manager exists and is alive, and only when no fragment
        // with TAG is present, so repeated calls show one copy. commitAllowingStateLoss lets the
        // add go through after state is saved, at the risk that the dialog is not restored.
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            Fragment dialog = fragmentManager.findFragmentByTag(TAG);
            if (dialog == null) {
                fragmentManager.beginTransaction().add(newInstance(), TAG).commitAllowingStateLoss();
            }
        }
    }

    private static SdCardConfirmationDialog newInstance() {
        return new SdCardConfirmationDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String title = getString(R.string.AURE_DIALOG_SDCARD_TITLE);
        AlertDialog.Builder builder = getBuilderWithTitle(title);
        builder.setMessage(getString(R.string.AURE_DIALOG_SDCARD_MESSAGE))
                .setNegativeButton(android.R.string.cancel, this)
                .setPositiveButton(android.R.string.ok, this);
        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        // Runs after onCreateDialog, so getDialog returns the built dialog here.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Any which value other than the two buttons set in onCreateDialog falls through with no
        // action.
        if (which != AlertDialog.BUTTON_NEGATIVE) {
            if (which == AlertDialog.BUTTON_POSITIVE) {
                SdCardPathActivity.startActivity(getContext(), "external recordings");
            }
        } else {
            // The removal runs asynchronously, so it may finish after the setting below has
            // already been reverted.
            new RemoveMoveOperations(getActivity()).start();
            AuReApp.getModel().getSettingsModel().updateToPreviousFileStorageLocation();
        }
    }

    private class RemoveMoveOperations extends AsyncCommand {

        public RemoveMoveOperations(Context context) {
            super(context, null);
        }

        @Override
        protected boolean execute() {
            AuReApp.getModel().getOperationModel()
                    .removeOperation(OperationType.MOVE_FILE, ProviderType.SDCARD);
            return true;
        }

    }

}

/*
 * Reports a recording error when the chosen microphone provider cannot be used, and closes the
 * hosting activity once the user acknowledges it. The provider travels in the fragment arguments
 * and is saved with the instance state, so onCreateDialog can pick the matching message after
 * recreation. Both the OK button and a cancel, such as the back key, finish the activity. Touches
 * outside the dialog are ignored.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.notice;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.AureDialog;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;

/**
 * Dialog if the user uninstall the picker but the microphone
 * is chosen or vice versa
 */
public class MicrophoneProviderDialog extends AureDialog {

    public static final String TAG = "PickerAlertDialog";
    private static final String MICROPHONE_PROVIDER_KEY = "microphone_provider";
    /**
     * Chooses the message; set in onCreateDialog through setParameters.
     */
    private MicrophoneProvider mMicrophoneProvider;

    // --- LIFE CYCLE --- //

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = getBuilderWithTitle(
                getString(R.string.AURE_DIALOG_TITLE_ERROR_RECORDING));
        // Must run before getDialogString, which switches on mMicrophoneProvider.
        setParameters(savedInstanceState);

        builder.setMessage(getDialogString())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Acknowledging the error closes the whole activity, not just the dialog.
                        getActivity().finish();
                    }
                });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With outside touches disabled, only OK or a cancel can close the dialog, and both finish
        // the activity.
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling closes the activity just as OK does.
        getActivity().finish();
    }

    private void setParameters(Bundle savedInstanceState) {
        // A fresh dialog reads the provider from its arguments, while a recreated one reads it
        // from the state saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            mMicrophoneProvider = (MicrophoneProvider) getArguments()
                    .getSerializable(MICROPHONE_PROVIDER_KEY);
        } else {
            mMicrophoneProvider = (MicrophoneProvider) savedInstanceState
                    .getSerializable(MICROPHONE_PROVIDER_KEY);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(MICROPHONE_PROVIDER_KEY, mMicrophoneProvider);
    }

    // --- FACTORY --- //

    /**
     * Used to display the dialog
     * @param fragmentManager   the fragment manager
     * @param microphoneProvider    the chosen microphone provider by the user
     */
    public static void display(FragmentManager fragmentManager,
                               MicrophoneProvider microphoneProvider) {
        // Returns without showing anything if the manager is missing, is destroyed or already
        // holds a fragment with this tag.
        if (fragmentManager == null
            || fragmentManager.isDestroyed()
            || fragmentManager.findFragmentByTag(TAG) != null) {
            return;
        }
        // Besides adding the dialog, this transaction is also put on the back stack.
        fragmentManager.beginTransaction()
                .add(newInstance(microphoneProvider), TAG)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    private static MicrophoneProviderDialog newInstance(MicrophoneProvider microphoneProvider) {
        MicrophoneProviderDialog pickerAlertDialog = new MicrophoneProviderDialog();
        Bundle args = new Bundle();
        args.putSerializable(MICROPHONE_PROVIDER_KEY, microphoneProvider);
        pickerAlertDialog.setArguments(args);
        return pickerAlertDialog;
    }

    // --- DIALOG --- //

    private String getDialogString() {
        int stringId;
        // PICKER selects the AURE_DIALOG_MESSAGE_MIC_ERROR_MOBILE text. Any other provider falls
        // to the default and gets AURE_DIALOG_MESSAGE_MIC_ERROR_PICKER.
        switch (mMicrophoneProvider) {
            case PICKER:
                stringId = R.string.AURE_DIALOG_MESSAGE_MIC_ERROR_MOBILE;
                break;
            default:
                stringId = R.string.AURE_DIALOG_MESSAGE_MIC_ERROR_PICKER;
                break;
        }
        return getString(stringId);
    }
}

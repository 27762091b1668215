/*
 * Shows the microphone test dialog. onCreateDialog asks for the recording permission and issues a
 * StartRecord for the microphone test, builds the view with two stereo meter images, and creates a
 * MicTestAdapter that closes the dialog when recording ends or fails. onStart starts the adapter
 * and blocks the OK button, outside taps and the back key for two seconds; onStop stops the
 * adapter, and onDestroyView stops the recorder and releases the adapter's references.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.mictest;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.AureDialog;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.RecordingDevice;
import com.velnenor.androidapp.audiorecorder.command.StartRecord;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionCommand;

/**
 * This is the UI component that handles the microphone test
 * functionality in the application.
 */
public class MicTestDialogFragment extends AureDialog {
    /**
     * A tag used for this {@link DialogFragment}.
     */
    public static final String TAG = "MicTestDialogFragment";

    private MicTestAdapter mAdapter;

    /**
     * Creates a new instance of MicTestDialogFragment and displays it.
     *
     * @param fm the FragmentManager used to display the dialog.
     */
    public static void show(FragmentManager fm) {
        // Adds the dialog only when the manager is usable and no fragment with TAG exists, so
        // repeated calls never stack two tests; commitAllowingStateLoss lets the commit go through
        // even after state has been saved.
        if (fm != null && !fm.isDestroyed() && (fm.findFragmentByTag(TAG) == null)) {
            fm.beginTransaction()
                    .add(newInstance(), TAG)
                    .commitAllowingStateLoss();
        }
    }

    private static MicTestDialogFragment newInstance() {
        return new MicTestDialogFragment();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts the microphone test recording once the permission is granted.
        AuReApp.getPermissionHelper().checkPermissionAndExecute(
                getActivity(),
                true,
                new PermissionCommand[] {new StartRecord(MicrophoneProvider.MICROPHONE_TEST,
                        RecordingDevice.DEVICE, (short) 2)});

        String title = getString(R.string.AURE_DIALOG_TITLE_MICROPHONE_TEST);
        View view = buildView();
        AlertDialog.Builder builder = getBuilderWithTitle(title);
        // With a null listener the OK button just closes the dialog, as AlertDialog buttons do by
        // default.
        builder.setPositiveButton(android.R.string.ok, null)
        .setView(view)
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming BACK on ACTION_UP keeps the back key from closing the dialog; the
                // listener is removed once the two second wait ends.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        }
                        break;
                }

                return false;
            }
        });

        // Created here because it needs the meter images from the freshly inflated view; onStart
        // and onStop call it without a null check, relying on onCreateDialog having run first.
        mAdapter = new MicTestAdapter(getLoaderManager(),
                (ImageView) view.findViewById(R.id.volumeMeterImageStereo),
                (ImageView) view.findViewById(R.id.volumeMeterImageStereo2), this);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        mAdapter.start();
        final AlertDialog dialog = (AlertDialog) getDialog();
        dialog.setCanceledOnTouchOutside(false);
        final Button postiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK starts disabled so the test runs at least until the delayed task below enables it.
        postiveButton.setEnabled(false);

        // After 2000 ms the OK button is enabled and back is allowed again, but only if the dialog
        // is still showing; the button is the one captured in this onStart.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = (AlertDialog) getDialog();
                // The OK button is enabled after the waiting delay
                if (dialog != null && dialog.isShowing()) {
                    postiveButton.setEnabled(true);
                    dialog.setOnKeyListener(null);
                }
            }
        }, 2000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the test recording started in onCreateDialog whenever the dialog's view goes away.
        AuReApp.getAudioRecorderAPI().stop();

        if (mAdapter != null) {
            mAdapter.onDestroyView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops the loader and the meter updates while the dialog is not visible; onStart starts
        // both again.
        mAdapter.stop();
    }

    private View buildView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent since AlertDialog attaches the view itself through setView.
        return inflater.inflate(R.layout.dialog_fragment_mic_test, null);
    }

}

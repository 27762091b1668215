/*
 * Hosts the crop screen for one entry as a non-cancelable dialog with OK and Cancel buttons. It
 * inflates the crop layout, gives it to a CropController and forwards its lifecycle to it. onStart
 * resumes the controller's loader and hands over the positive button, onStop pauses the loader,
 * and onDestroy releases the controller. OK passes the selection to the controller, which opens
 * the confirmation dialog. Cancel stops playback, starts a RemoveUiOperationsCommand and
 * dismisses.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.crop;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.AureDialog;
import com.velnenor.androidapp.audiorecorder.command.RemoveUiOperationsCommand;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

public class CropDialog extends AureDialog implements DialogInterface.OnClickListener {

    private static final String ARGS_ENTRY = "args_entry";
    public static final String TAG = "CropDialog";

    private Entry mEntry;
    private CropController mController;

    public static void show(final FragmentManager fm, final Entry entry) {
        // Does nothing without a live manager or when a fragment is already registered under TAG,
        // so a repeated call does not add a second crop dialog. commitAllowingStateLoss lets the
        // add go through even after the host's state was saved.
        if (fm != null && !fm.isDestroyed()) {
            Fragment fragment = fm.findFragmentByTag(TAG);
            if (fragment == null) {
                CropDialog dialog = newInstance(entry);
                fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
            }
        }
    }

    private static CropDialog newInstance(final Entry entry) {
        CropDialog fragment = new CropDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ENTRY, entry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            mEntry = args.getParcelable(ARGS_ENTRY);
        } else {
            mEntry = savedInstanceState.getParcelable(ARGS_ENTRY);
        }
        View view = buildView();
        FragmentActivity context = getActivity();
        // Built before the dialog exists; the positive button can only be passed to it later, in
        // onStart.
        mController = new CropController(context, view, mEntry);

        return buildDialog(view);
    }


    private AlertDialog buildDialog(final View view) {
        AlertDialog.Builder builder = getBuilderWithTitle(getString(R.string.AURE_RECORDINGS_CROP_TITLE));
        if (view != null) {
            builder.setView(view)
                    .setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, this);
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        mController.onResume();
        AlertDialog dialog = (AlertDialog) getDialog();
        // Queried here because super.onStart shows the dialog, and an AlertDialog's buttons do not
        // exist before it is created.
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        mController.setPositiveButton(positiveButton);
        // With cancel disabled, back presses and outside touches cannot close the dialog, so only
        // the two buttons end the crop.
        getDialog().setCancelable(false);
    }


    @Override
    public void onStop() {
        super.onStop();
        mController.onPause();
    }


    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The entry is saved only when present; onCreateDialog reads it back under the same key on
        // recreation.
        if (mEntry != null) {
            outState.putParcelable(ARGS_ENTRY, mEntry);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mController.onDestroy();
        mController = null;
    }

    private View buildView() {
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        return inflater.inflate(R.layout.dialog_crop, null);
    }


    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
            case Dialog.BUTTON_NEGATIVE:
                mController.onCropCancelled();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    new RemoveUiOperationsCommand(activity, null).start();
                }
                dismiss();
                break;
            case Dialog.BUTTON_POSITIVE:
                // Unlike the cancel branch, there is no dismiss() call here; the controller stops
                // playback and opens CropConfirmationDialog.
                mController.onCropConfirmation();
                break;
            default:
                break;
        }
    }
}

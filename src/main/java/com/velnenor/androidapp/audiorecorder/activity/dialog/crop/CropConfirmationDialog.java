/*
 * Second step of cropping: it shows a confirmation layout and, if the user accepts, asks the
 * provider manager to crop the entry between the chosen start and end times. The entry and the two
 * times arrive through fragment arguments, are copied into fields in onCreateDialog, and are
 * written back to the saved state under the same keys, so a recreated dialog sees the same values.
 * Whichever button is pressed, the click handler then starts a RemoveUiOperationsCommand.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.crop;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.AureDialog;
import com.velnenor.androidapp.audiorecorder.command.RemoveUiOperationsCommand;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

public class CropConfirmationDialog extends AureDialog implements DialogInterface.OnClickListener {

    private static final String ARGS_ENTRY = "args_entry";
    private static final String ARGS_START_TIME = "args_start_time";
    private static final String ARGS_END_TIME = "args_end_time";

    public static final String TAG = "CropConfirmationDialog";

    private Entry mEntry;
    /**
     * Crop bounds in seconds as produced by RangeBarController: mStartTime is the offset of the
     * new start, and mEndTime is the number of seconds cut from the end, with 0 meaning nothing is
     * cut.
     */
    private int mStartTime;
    private int mEndTime;

    public static void show(final FragmentManager fm, final Entry entry,
            final int startTime, final int endTime) {
        CropConfirmationDialog fragment = newInstance(entry, startTime, endTime);
        fragment.show(fm, TAG);
    }

    private static CropConfirmationDialog newInstance(final Entry entry, final int startTime,
            final int endTime) {
        CropConfirmationDialog fragment = new CropConfirmationDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARGS_ENTRY, entry);
        args.putInt(ARGS_START_TIME, startTime);
        args.putInt(ARGS_END_TIME, endTime);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // A null bundle means first creation, so values come from the arguments set in
        // newInstance; otherwise they come from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            mEntry = args.getParcelable(ARGS_ENTRY);
            mStartTime = args.getInt(ARGS_START_TIME);
            mEndTime = args.getInt(ARGS_END_TIME);
        } else {
            mEntry = savedInstanceState.getParcelable(ARGS_ENTRY);
            mStartTime = savedInstanceState.getInt(ARGS_START_TIME);
            mEndTime = savedInstanceState.getInt(ARGS_END_TIME);
        }
        AlertDialog.Builder builder = getBuilderWithTitle(getString(R.string.AURE_RECORDINGS_CROP_TITLE));
        builder.setView(R.layout.dialog_crop_confirmation)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ARGS_ENTRY, mEntry);
        outState.putInt(ARGS_START_TIME, mStartTime);
        outState.putInt(ARGS_END_TIME, mEndTime);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Read before the switch; getActivity() returns null once the fragment is detached, which
        // is why the command below is guarded.
        Activity activity = getActivity();
        switch (which) {
            case Dialog.BUTTON_NEGATIVE:
                dismiss();
                break;
            case Dialog.BUTTON_POSITIVE:
                AuReApp.getProviderManager().cropFile(mEntry, mStartTime, mEndTime);
                dismiss();
                break;
            default:
                break;
        }
        if (activity != null) {
            // Runs after every click, including the default branch, and is given the application
            // context rather than the activity itself.
            new RemoveUiOperationsCommand(activity.getApplicationContext(), null).start();
        }
    }

}

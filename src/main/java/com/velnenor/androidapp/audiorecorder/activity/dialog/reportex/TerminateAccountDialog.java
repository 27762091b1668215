/*
 * Asks for confirmation before the transcription account is terminated. On the confirm button it
 * posts a TerminateAccountEvent on the default EventBus; the deletion itself happens in whichever
 * subscriber receives that event. The positive button carries its own confirm label rather than
 * the stock OK.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.reportex;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.TerminateAccountEvent;

import de.greenrobot.event.EventBus;

/**
 * Asks whether to terminate the transcription account; confirming posts a
 * {@link TerminateAccountEvent}, which the transcription settings screen handles by asking the
 * server to delete the account.
 */
public class TerminateAccountDialog {

    /**
     * Shows the terminate account question.
     *
     * @param activity the activity the dialog is shown over.
     */
    public static void show(@NonNull Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.AURE_SETTINGS_TRANSCRIPTION_SUBMENU_TERMINATE_ACCOUNT)
                .setMessage(R.string.AURE_TERMINATE_ACCOUNT_DIALOG_TEXT)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.AURE_TERMINATE_ACCOUNT_CONFIRM,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing more is shown from here; any progress or result of the
                                // termination has to come from the event's subscriber.
                                EventBus.getDefault().post(new TerminateAccountEvent());
                            }
                        })
                .show();
    }
}

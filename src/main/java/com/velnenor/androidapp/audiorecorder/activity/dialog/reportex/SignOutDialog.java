/*
 * Asks the user to confirm signing out and, on OK, posts a SignOutEvent on the default EventBus
 * instead of signing out itself. The dialog holds no reference to whoever performs the sign out;
 * that work happens in a subscriber on the same bus.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.reportex;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.SignOutEvent;

import de.greenrobot.event.EventBus;

/**
 * Asks whether to sign out of the transcription account; confirming posts a
 * {@link SignOutEvent}, which the transcription settings screen handles.
 */
public class SignOutDialog {

    /**
     * Shows the sign out question.
     *
     * @param activity the activity the dialog is shown over.
     */
    public static void show(@NonNull Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.AURE_SETTINGS_TRANSCRIPTION_SUBMENU_SIGN_OUT)
                .setMessage(R.string.AURE_SIGN_OUT_DIALOG_TEXT)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event reaches only subscribers registered on the default bus when it
                        // is posted, so the sign out depends on the settings screen being
                        // registered at that moment.
                        EventBus.getDefault().post(new SignOutEvent());
                    }
                })
                .show();
    }
}

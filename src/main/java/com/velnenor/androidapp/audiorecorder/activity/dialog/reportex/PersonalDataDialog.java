/*
 * Shows a plain informational alert about the personal data the transcription service handles. It
 * is built and shown in one call with a single OK button. It keeps no state and takes no callback,
 * so the caller cannot learn when it closes.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.reportex;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * Dialog telling which personal data the transcription service handles.
 */
public class PersonalDataDialog {

    /**
     * Shows the personal data dialog.
     *
     * @param activity the activity the dialog is shown over.
     */
    public static void show(@NonNull Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.AURE_PERSONAL_DATA_TITLE)
                .setMessage(R.string.AURE_PERSONAL_DATA_TEXT)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK only closes the dialog; nothing else is triggered.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}

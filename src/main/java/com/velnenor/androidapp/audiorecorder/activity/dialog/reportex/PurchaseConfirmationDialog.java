/*
 * Confirms a purchase by showing the new transcription balance, formatted as hours and minutes, in
 * an OK-only alert. The dialog is created first and shown last, so the caller's dismiss listener
 * can be attached in between.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.reportex;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.utils.TimeUtils;

/**
 * Dialog confirming a verified purchase, showing the new transcription balance.
 */
public class PurchaseConfirmationDialog {

    /**
     * Shows the confirmation.
     *
     * @param activity the activity the dialog is shown over.
     * @param balance the new balance in minutes; the fraction is dropped.
     * @param onDismissListener called when the dialog is closed, in any way; may be null.
     */
    public static void show(@NonNull Activity activity, float balance,
            @Nullable DialogInterface.OnDismissListener onDismissListener) {
        // The cast drops the fraction, so 90.7 becomes 90 minutes before TimeUtils formats it.
        String timeText = TimeUtils.getHoursAndMinutes(activity, (int) balance);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.AURE_PURCHASE_CONFIRMATION_TITLE)
                .setMessage(activity.getString(R.string.AURE_PURCHASE_CONFIRMATION_TEXT, timeText))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // A dismiss listener fires however the dialog closes: the OK button, back or a touch
        // outside. A null listener leaves none set.
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }
}

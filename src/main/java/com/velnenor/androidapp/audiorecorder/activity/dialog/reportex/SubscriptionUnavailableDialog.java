/*
 * Tells the user that a subscription cannot be bought here, picking one of two messages by the
 * unknownState flag. It is a stateless, OK-only alert with no callbacks, so the caller learns
 * nothing of its dismissal.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.reportex;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * Tells the user that a subscription cannot be bought on this device: either the account's
 * payment plan was bought elsewhere, or the plan could not be checked.
 */
public class SubscriptionUnavailableDialog {

    /**
     * Shows the dialog.
     *
     * @param activity the activity the dialog is shown over.
     * @param unknownState true when the account's payment plan could not be fetched, false when
     *                     it is a plan bought outside the app.
     */
    public static void show(@NonNull Activity activity, boolean unknownState) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.AURE_SUBSCRIPTION_UNAVAILABLE_TITLE)
                .setMessage(unknownState
                        ? R.string.AURE_SUBSCRIPTION_UNAVAILABLE_UNKNOWN_TEXT
                        : R.string.AURE_SUBSCRIPTION_UNAVAILABLE_TEXT)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

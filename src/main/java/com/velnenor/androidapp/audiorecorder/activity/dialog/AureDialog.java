package com.velnenor.androidapp.audiorecorder.activity.dialog;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.shared.view.DialogTitleFactory;

/**
 * Abstract dialog offering a factory for creating dialog like this one.
 */
public abstract class AureDialog extends DialogFragment {
    /**
     * Creates an instance of {@link AlertDialog.Builder} with custom title.
     *
     * @param title Dialog title.
     * @return The builder with custom title.
     */
    protected AlertDialog.Builder getBuilderWithTitle(String title) {
        Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The title view is inflated from the hosting activity, so this must only be called while
        // attached.
        builder.setCustomTitle(new DialogTitleFactory(title).createTitleView(
                activity.getLayoutInflater()));
        return builder;
    }
}

package com.velnenor.androidapp.audiorecorder.shared.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.shared.R;

/**
 * Simple factory for making a title for an AlertDialog.
 */
public class DialogTitleFactory {

    private String mTitle;

    /**
     * Create a dialog title factory with a given string title.
     *
     * @param title The title {@link String}.
     */
    public DialogTitleFactory(String title) {
        // The title is fixed at construction; every created view shows this same string.
        mTitle = title;
    }

    /**
     * Create a dialog title factory with a given string resource id.
     *
     * @param context The {@link Context} to use to get the string resource.
     * @param titleResId The resource id of the string resource to use as title.
     */
    public DialogTitleFactory(Context context, @StringRes int titleResId) {
        mTitle = context.getString(titleResId);
    }

    /**
     * Get the title view to pass to an alert dialog builder.
     *
     * @param inflater The {@link LayoutInflater} to use to inflate the view.
     * @return The created {@link View}.
     */
    public View createTitleView(LayoutInflater inflater) {
        // Inflated with a null root, so layout params from the XML root are not applied; only the
        // inner TextView is kept.
        LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.dialog_options_title, null);
        TextView titleView = (TextView) parent.findViewById(R.id.title);
        // The TextView is detached from its inflated parent so it can be handed to the dialog
        // builder; a view that still has a parent cannot be added to another layout.
        parent.removeView(titleView);
        titleView.setText(mTitle);
        return titleView;
    }
}

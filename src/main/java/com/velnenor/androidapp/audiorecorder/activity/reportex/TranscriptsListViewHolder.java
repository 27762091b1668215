/*
 * Finds the views of one transcript list row once by id and keeps them in public final fields that
 * TranscriptItemAdapter, built with this holder in the list adapter, fills in.
 */
package com.velnenor.androidapp.audiorecorder.activity.reportex;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * TranscriptListViewHolder
 * <p>
 * Holder for a "Transcript" list item.
 */
public class TranscriptsListViewHolder {

    /** The container view */
    public final LinearLayout description;

    public final TextView label;

    public final TextView title;

    /** The more button */
    public final ImageButton moreButton;

    public final ImageView transIcon;

    public final ImageView checkBox;

    /**
     * Each lookup is cast to its widget type; an id missing from the layout leaves that field
     * null.
     */
    public TranscriptsListViewHolder(@NonNull View view) {
        description = (LinearLayout)view.findViewById(R.id.description);
        label = (TextView)view.findViewById(R.id.label);
        title = (TextView)view.findViewById(R.id.title);
        moreButton = (ImageButton)view.findViewById(R.id.more_button);
        // The check mark is an ImageView, not a CheckBox.
        checkBox = (ImageView)view.findViewById(R.id.checkbox_image);
        transIcon = (ImageView)view.findViewById(R.id.trans_icon);
    }
}

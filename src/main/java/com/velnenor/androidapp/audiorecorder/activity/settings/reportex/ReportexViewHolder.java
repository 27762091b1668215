package com.velnenor.androidapp.audiorecorder.activity.settings.reportex;

import android.view.View;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * View holder for showing a general settings item.
 */
public class ReportexViewHolder {

    /** Name of the setting */
    public TextView name;

    /** Description of the setting */
    public TextView description;

    /**
     * Default constructor.
     *
     * @param view
     *            Root view for this view holder.
     */
    public ReportexViewHolder(View view) {

        // Either field is null if the layout lacks that id, and the later setText would throw.
        name = (TextView)view.findViewById(R.id.settings_name);
        description = (TextView)view.findViewById(R.id.settings_description);
    }
}

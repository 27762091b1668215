package com.velnenor.androidapp.audiorecorder.activity.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.R;

/**
 * Object used to hold the references to the object in a list item of the settings options.
 */
public class SettingsViewHolder {
    public TextView description;
    public TextView name;
    public ImageView icon;

    /**
     * Create the ViewHolder, its views are found by the implicit R.id's.
     * @param view The view to search for the implicit R.id values
     */
    public SettingsViewHolder(View view) {
        // The inflated layout must contain these three ids; each field is null when its id is
        // missing.
        icon = (ImageView) view.findViewById(R.id.settings_icon);
        name = (TextView) view.findViewById(R.id.settings_name);
        description = (TextView) view.findViewById(R.id.settings_description);
    }
}

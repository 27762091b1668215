package com.velnenor.androidapp.audiorecorder.activity.recordings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.resources.Timeline;
import com.velnenor.androidapp.audiorecorder.model.TimelineEntry;
import com.velnenor.androidapp.common.activity.adapter.ItemAdapter;

/**
 * ItemAdapter aimed to fill the Header of the ListView
 */
public class HeaderListItem implements ItemAdapter<TimelineEntry> {

    private final TextView mTitle;

    /**
     * Constructor HeaderListItem
     *
     * @param header View that corresponds with the header
     */
    public HeaderListItem(View header) {
        mTitle = (TextView) header.findViewById(R.id.category_title);
    }

    @Override
    public void update(Context context, TimelineEntry entry) {
        // Feed content
        String title = entry.getClassification();
        // fromString may return null for an unknown classification. In that case the raw
        // classification string is shown as the title.
        Timeline classification = Timeline.fromString(title);
        // Return the habitual value, could be null
        title = classification != null ? classification.toString(context) : title;
        // Add content
        mTitle.setText(title);
    }

    @Override
    public void release() {
        // Nothing is needed here
    }
}

/*
 * Binds one GeneralData value to a ReportexViewHolder by copying its name and description into the
 * holder's text views; it keeps no other state, so release has nothing to free.
 */
package com.velnenor.androidapp.audiorecorder.activity.settings.reportex;

import android.content.Context;

import com.velnenor.androidapp.audiorecorder.activity.settings.GeneralData;
import com.velnenor.androidapp.common.activity.adapter.ItemAdapter;

/**
 * List item for showing general settings.
 */
public class ReportexListItem implements ItemAdapter<GeneralData> {

    private ReportexViewHolder mHolder;

    /**
     * Default constructor.
     *
     * @param holder
     *            View holder object.
     */
    public ReportexListItem(ReportexViewHolder holder) {
        mHolder = holder;
    }

    @Override
    public void update(Context context, GeneralData data) {
        mHolder.name.setText(data.getName());
        mHolder.description.setText(data.getDescription());
    }

    @Override
    public void release() {
    }
}

/*
 * Shared row state that the factory picks for every entry whose operation is not RUNNING while the
 * recorder is active: only the type icon stays visible, and the checkbox, options, progress,
 * cancel and retry views are hidden.
 */
package com.velnenor.androidapp.audiorecorder.activity.recordings.state;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.recordings.ListItemViewHolder;

/**
 * The list item state while the recorder is recording.
 *
 */
public final class ItemStateRecording implements ListItemState {

    /**
     * Created on first use and reused for every row.
     */
    private static ListItemState sItemState;

    private ItemStateRecording() {
    }

    public static ListItemState getInstance() {
        if (sItemState == null) {
            sItemState = new ItemStateRecording();
        }
        return sItemState;
    }

    @Override
    public void updateUI(ListItemViewHolder holder) {
        holder.checkbox.setVisibility(View.INVISIBLE);
        holder.typeIcon.setVisibility(View.VISIBLE);
        holder.optionsButton.setVisibility(View.INVISIBLE);

        holder.progressView.setVisibility(View.INVISIBLE);
        holder.cancelButton.setVisibility(View.INVISIBLE);
        holder.retryButton.setVisibility(View.INVISIBLE);
    }
}

/*
 * Shared row state for a running cancelable operation: the progress view and cancel button are
 * visible, while the checkbox, type icon, options and retry buttons are hidden.
 */
package com.velnenor.androidapp.audiorecorder.activity.recordings.state;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.recordings.ListItemViewHolder;

/**
 * Picker list item state while a cancelable operation is running on the entry.
 */
public final class ItemStateProcessing implements ListItemState {

    /**
     * Single lazily created instance shared by all rows.
     */
    private static ListItemState sItemState;

    private ItemStateProcessing() {
    }

    public static ListItemState getInstance() {
        if (sItemState == null) {
            sItemState = new ItemStateProcessing();
        }
        return sItemState;
    }

    @Override
    public void updateUI(ListItemViewHolder holder) {
        holder.checkbox.setVisibility(View.INVISIBLE);
        holder.typeIcon.setVisibility(View.INVISIBLE);
        holder.optionsButton.setVisibility(View.INVISIBLE);

        // The transcription progress bar and the info text are not set here, so they stay as the
        // holder already has them.
        holder.progressView.setVisibility(View.VISIBLE);
        holder.cancelButton.setVisibility(View.VISIBLE);
        holder.retryButton.setVisibility(View.INVISIBLE);
    }

}

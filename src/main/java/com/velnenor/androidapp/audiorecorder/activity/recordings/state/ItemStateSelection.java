/*
 * Shared row state for selection mode: the checkbox is visible, while the type icon, options
 * button, progress view and cancel and retry buttons are hidden.
 */
package com.velnenor.androidapp.audiorecorder.activity.recordings.state;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.recordings.ListItemViewHolder;

/**
 * Picker list item state in selection mode.
 */
public final class ItemStateSelection implements ListItemState {

    /**
     * The factory chooses this state over any operation status of the entry, but ranks it below
     * the recording state.
     */
    private static ListItemState sItemState;

    private ItemStateSelection() {
    }

    public static ListItemState getInstance() {
        if (sItemState == null) {
            sItemState = new ItemStateSelection();
        }
        return sItemState;
    }

    @Override
    public void updateUI(ListItemViewHolder holder) {
        holder.checkbox.setVisibility(View.VISIBLE);
        holder.typeIcon.setVisibility(View.INVISIBLE);
        holder.optionsButton.setVisibility(View.INVISIBLE);

        holder.progressView.setVisibility(View.INVISIBLE);
        holder.cancelButton.setVisibility(View.INVISIBLE);
        holder.retryButton.setVisibility(View.INVISIBLE);
    }
}

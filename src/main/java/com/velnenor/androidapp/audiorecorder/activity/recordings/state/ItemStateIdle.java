/*
 * Shared row state for an entry with no operation to show: the type icon and options button are
 * visible, while the checkbox, progress view, cancel and retry buttons and transcription progress
 * bar are hidden.
 */
package com.velnenor.androidapp.audiorecorder.activity.recordings.state;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.recordings.ListItemViewHolder;

/**
 * Picker list item state when no operation is pending on the entry.
 */
public final class ItemStateIdle implements ListItemState {

    /**
     * Created on the first getInstance call and reused for every row afterwards.
     */
    private static ListItemState sItemState;

    private ItemStateIdle() {
        // do nothing.
    }

    public static ListItemState getInstance() {
        if (sItemState == null) {
            sItemState = new ItemStateIdle();
        }
        return sItemState;
    }

    @Override
    public void updateUI(ListItemViewHolder holder) {
        holder.checkbox.setVisibility(View.INVISIBLE);
        holder.typeIcon.setVisibility(View.VISIBLE);
        holder.optionsButton.setVisibility(View.VISIBLE);

        holder.progressView.setVisibility(View.INVISIBLE);
        holder.cancelButton.setVisibility(View.INVISIBLE);
        holder.retryButton.setVisibility(View.INVISIBLE);
        holder.transProgressbar.setVisibility(View.INVISIBLE);
    }
}

/*
 * Shared row state for an entry whose operation status is IDLE, meaning it waits for processing:
 * among the controls it sets only the cancel button stays visible, and the info line shows a
 * waiting message.
 */
package com.velnenor.androidapp.audiorecorder.activity.recordings.state;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.recordings.ListItemViewHolder;

/**
 * Picker list item state when an operation on the entry is waiting for processing.
 */
public final class ItemStateWaiting implements ListItemState {

    private static ListItemState sItemState;

    private ItemStateWaiting() {
       // do nothing.
    }

    public static ListItemState getInstance() {
        if (sItemState == null) {
            sItemState = new ItemStateWaiting();
        }
        return sItemState;
    }

    @Override
    public void updateUI(ListItemViewHolder holder) {
        holder.checkbox.setVisibility(View.INVISIBLE);
        holder.typeIcon.setVisibility(View.INVISIBLE);
        holder.optionsButton.setVisibility(View.INVISIBLE);

        holder.progressView.setVisibility(View.INVISIBLE);
        // Cancel stays available while the operation waits, unlike the error state, which offers
        // only retry.
        holder.cancelButton.setVisibility(View.VISIBLE);
        holder.retryButton.setVisibility(View.INVISIBLE);

        // Replaces any info text the row showed before.
        holder.info.setText(R.string.AURE_SUMMARY_RECORDER_WAITING);
    }

}

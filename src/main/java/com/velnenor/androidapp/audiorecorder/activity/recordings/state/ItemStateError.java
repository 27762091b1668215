/*
 * Lazily created shared row state that hides every row view it sets except the retry button, which
 * it makes visible; the info text is left as the holder already has it.
 */
package com.velnenor.androidapp.audiorecorder.activity.recordings.state;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.recordings.ListItemViewHolder;

/**
 * Picker list item state when the operation on the entry has failed.
 */
public final class ItemStateError implements ListItemState {

    /**
     * Created on the first getInstance call and returned on every later call; the class has no
     * per-row state, so one object serves all rows.
     */
    private static ItemStateError sState;

    private ItemStateError() {
    }

    public static ItemStateError getInstance() {
        if (sState == null) {
            sState = new ItemStateError();
        }
        return sState;
    }

    @Override
    public void updateUI(ListItemViewHolder holder) {
        holder.checkbox.setVisibility(View.INVISIBLE);
        holder.typeIcon.setVisibility(View.INVISIBLE);
        holder.optionsButton.setVisibility(View.INVISIBLE);
        holder.progressView.setVisibility(View.INVISIBLE);
        holder.cancelButton.setVisibility(View.INVISIBLE);
        holder.retryButton.setVisibility(View.VISIBLE);
        holder.transProgressbar.setVisibility(View.INVISIBLE);
    }
}

package com.velnenor.androidapp.audiorecorder.activity.recordings.state;

import com.velnenor.androidapp.audiorecorder.activity.recordings.ListItemViewHolder;

/**
 * Implementations are stateless singletons, and each one sets control visibility on a recycled
 * view holder.
 */
public interface ListItemState {

    /**
     * Update the UI state of item in the picker.
     * @param holder holder of item.
     */
    void updateUI(ListItemViewHolder holder);

}

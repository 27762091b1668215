/*
 * Shared row state while the entry's file is being transcribed: the type icon and transcription
 * progress bar are visible, the checkbox, options button, progress view and cancel and retry
 * buttons are hidden, and the info text is replaced with a transcribing message.
 */
package com.velnenor.androidapp.audiorecorder.activity.recordings.state;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.recordings.ListItemViewHolder;

/**
 * The list item state while the recording file is being transcribed.
 *
 */
public final class ItemStateTranscript implements ListItemState {

    private static ListItemState sItemState;

    private ItemStateTranscript() {
    }

    public static ListItemState getInstance() {
        if (sItemState == null) {
            sItemState = new ItemStateTranscript();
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

        // This overwrites the row's info text; among the other states shown, only the waiting
        // state also sets it.
        holder.info.setText(R.string.AURE_TRANSCRIPTION_TRANSCRIBING);
        holder.transProgressbar.setVisibility(View.VISIBLE);
    }
}

/*
 * Puts the crop dialog's player controls into the playing layout and starts the time updater. The
 * player view, pause button and seek bar are shown and enabled, while the play button and range
 * bar are hidden. The recording's name fills the name view and its length sets the seek bar's
 * range. A single instance, created on first request, is shared by all callers.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.crop.state;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.dialog.crop.CropController;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerAnimationAdapter;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerData;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerViewHolder;
import com.velnenor.androidapp.audiorecorder.activity.player.state.PlaybackState;
import com.velnenor.androidapp.audiorecorder.activity.player.state.PlaybackTimeUpdater;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

public final class PlayingState implements PlaybackState {

    private static PlayingState mInstance;

    private PlayingState() {
        // Empty constructor
    }

    /**
     * Returns the instance of the PlayingState
     * @return PlayingState Singleton instance
     */
    public static PlayingState getInstance() {
        if (mInstance == null) {
            mInstance = new PlayingState();
        }
        return mInstance;
    }

    @Override
    public void updateUI(PlayerViewHolder uiHolder, PlayerData entity, PlaybackTimeUpdater updater,
            PlayerAnimationAdapter animationAdapter) {
        // Holders of any other type are left untouched, and the updater is not started.
        if (!(uiHolder instanceof CropController.ViewHolder)) {
            return;
        }
        CropController.ViewHolder holder = (CropController.ViewHolder)uiHolder;
        holder.playerView.setVisibility(View.VISIBLE);
        holder.playerPlayButton.setVisibility(View.INVISIBLE);
        holder.playerPlayButton.setEnabled(false);

        holder.playerPauseButton.setVisibility(View.VISIBLE);
        holder.playerPauseButton.setEnabled(true);

        holder.playerSeekBar.setVisibility(View.VISIBLE);
        holder.playerSeekBar.setEnabled(true);

        holder.rangeBar.setVisibility(View.INVISIBLE);

        if (entity != null) {
            Entry entry = entity.entry;
            int duration = entry.getDurationInSeconds();
            holder.playerRecordingName.setText(entry.getName());
            // The maximum is in whole seconds, so the bar's range counts seconds: a 90-second
            // recording gives a range of 0 to 90.
            holder.playerSeekBar.setMax(duration);
        } else {
            // Without an entity, the name is cleared and the range collapses to 0.
            holder.playerRecordingName.setText(null);
            holder.playerSeekBar.setMax(0);
        }

        updater.start();
    }
}

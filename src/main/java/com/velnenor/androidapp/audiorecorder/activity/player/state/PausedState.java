/*
 * Puts the player UI into its paused look. The periodic time updater is halted, the play button
 * replaces the pause button, and the seek bar stays enabled for scrubbing. One lazily created
 * instance is shared by every caller.
 */
package com.velnenor.androidapp.audiorecorder.activity.player.state;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.player.PlayerAnimationAdapter;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerData;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerViewHolder;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

/**
 * Player ui paused state.
 */
public final class PausedState implements PlaybackState {

    private static PausedState sInstance;

    /** Singleton constructor */
    private PausedState() {

    }

    /**
     * Singleton instance of the class
     * 
     * @return the instance
     */
    public static PausedState getInstance() {
        if (sInstance == null) {
            sInstance = new PausedState();
        }
        return sInstance;
    }

    @Override
    public void updateUI(PlayerViewHolder holder, PlayerData data, PlaybackTimeUpdater updater,
            PlayerAnimationAdapter animation) {

        updater.stop();
        holder.playerView.setVisibility(View.VISIBLE);
        holder.playerPlayButton.setVisibility(View.VISIBLE);
        holder.playerPlayButton.setEnabled(true);
        holder.playerPauseButton.setVisibility(View.INVISIBLE);
        holder.playerPauseButton.setEnabled(false);
        holder.playerSeekBar.setEnabled(true);

        // Without an entry, the previous name and maximum stay on screen.
        if (data != null && data.entry != null) {
            Entry entry = data.entry;
            int duration = entry.getDurationInSeconds();
            holder.playerRecordingName.setText(entry.getSimpleName());
            holder.playerSeekBar.setMax(duration);
        }

        // With the updater stopped no tick will come, so one position read and one seek bar write
        // are forced here to show where playback paused.
        updater.onTick();
        updater.onUiTick();
    }
}

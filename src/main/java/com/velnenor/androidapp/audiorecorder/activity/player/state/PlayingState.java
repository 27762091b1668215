/*
 * Puts the player UI into its playing look. The pause button is shown and enabled, the play button
 * is hidden, the seek bar is enabled, and the time updater is started so the bar follows playback.
 * One lazily created instance is shared.
 */
package com.velnenor.androidapp.audiorecorder.activity.player.state;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.player.PlayerAnimationAdapter;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerData;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerViewHolder;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

/**
 * Player ui playing state.
 */
public final class PlayingState implements PlaybackState {

    private static PlayingState sInstance;

    /** Singleton constructor */
    private PlayingState() {
        // Do nothing
    }

    /**
     * Singleton instance of the class
     * 
     * @return the instance
     */
    public static PlayingState getInstance() {
        if (sInstance == null) {
            sInstance = new PlayingState();
        }
        return sInstance;
    }

    @Override
    public void updateUI(PlayerViewHolder holder, PlayerData data, PlaybackTimeUpdater updater,
            PlayerAnimationAdapter animation) {

        holder.playerView.setVisibility(View.VISIBLE);
        holder.playerPlayButton.setVisibility(View.INVISIBLE);
        holder.playerPlayButton.setEnabled(false);
        holder.playerPauseButton.setVisibility(View.VISIBLE);
        holder.playerPauseButton.setEnabled(true);
        holder.playerSeekBar.setEnabled(true);

        if (data != null && data.entry != null) {
            Entry entry = data.entry;
            int duration = entry.getDurationInSeconds();
            holder.playerRecordingName.setText(entry.getSimpleName());
            holder.playerSeekBar.setMax(duration);
            // The animation is shown only when there is an entry; with a null adapter the view
            // changes still apply.
            if (animation != null) {
                animation.display();
            }
        } else {
            // Without an entry, the name is cleared and the maximum set to 0, so no stale
            // recording stays on screen.
            holder.playerRecordingName.setText(null);
            holder.playerSeekBar.setMax(0);
        }

        // Started last, after the seek bar maximum is set, so ticks land on a bar already sized
        // for this entry.
        updater.start();
    }
}

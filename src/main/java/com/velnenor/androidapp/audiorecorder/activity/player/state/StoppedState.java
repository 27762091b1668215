/*
 * Puts the player UI into its stopped look and announces it. Play is enabled, pause hidden, the
 * seek bar disabled and reset to 0 and the time updater stopped, then a StopPlaybackEvent is
 * posted on the default EventBus on each call. PlaybackStateFactory also maps ERROR, INITIALIZING,
 * FINALIZING, CONNECTING and PREPARED here, so all of them render and announce the same way.
 */
package com.velnenor.androidapp.audiorecorder.activity.player.state;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.player.PlayerAnimationAdapter;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerData;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerViewHolder;
import com.velnenor.androidapp.audiorecorder.activity.reportex.event.StopPlaybackEvent;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

import de.greenrobot.event.EventBus;

/**
 * Player ui stopped state.
 */
public final class StoppedState implements PlaybackState {

    private static StoppedState sInstance;
    /**
     * Holds the entry of the latest call; since it lives on the single shared instance, it carries
     * over between calls.
     */
    private Entry mEntry;

    /** Singleton constructor */
    private StoppedState() {
        // Do nothing
    }

    /**
     * Singleton instance of the class
     * 
     * @return the instance
     */
    public static StoppedState getInstance() {
        if (sInstance == null) {
            sInstance = new StoppedState();
        }
        return sInstance;
    }

    @Override
    public void updateUI(PlayerViewHolder holder, PlayerData data, PlaybackTimeUpdater updater,
            PlayerAnimationAdapter animation) {
        holder.playerPlayButton.setVisibility(View.VISIBLE);
        holder.playerPlayButton.setEnabled(true);
        holder.playerPauseButton.setVisibility(View.INVISIBLE);
        holder.playerPauseButton.setEnabled(false);
        holder.playerSeekBar.setEnabled(false);
        holder.playerSeekBar.setProgress(0);
        // Cleared first so that, with no entry, no old name remains.
        holder.playerRecordingName.setText(null);
        updater.stop();

        mEntry = data.entry;
        if (mEntry != null) {
            int duration = mEntry.getDurationInSeconds();
            holder.playerRecordingName.setText(mEntry.getSimpleName());
            holder.playerSeekBar.setMax(duration);
            holder.playerView.setVisibility(View.VISIBLE);
        } else if (animation != null) {
            animation.hide();
        }

        EventBus.getDefault().post(new StopPlaybackEvent());
    }
}

/*
 * Puts the crop dialog's player controls into the paused layout and stops the time updater. The
 * play button is shown and enabled, the pause button and seek bar are hidden and disabled, and the
 * range bar is shown. One shared instance is created on first request and handed out afterwards.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.crop.state;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.dialog.crop.CropController;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerAnimationAdapter;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerData;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerViewHolder;
import com.velnenor.androidapp.audiorecorder.activity.player.state.PlaybackState;
import com.velnenor.androidapp.audiorecorder.activity.player.state.PlaybackTimeUpdater;

public final class PausedState implements PlaybackState {

    /**
     * Created on the first getInstance call and reused after that; the state has no fields, so one
     * instance serves every holder.
     */
    private static PausedState sInstance;

    private PausedState() {
        // Empty constructor
    }

    /**
     * Returns the instance of the PausedState
     * @return PausedState Singleton instance
     */
    public static PausedState getInstance() {
        if (sInstance == null) {
            sInstance = new PausedState();
        }
        return sInstance;
    }

    @Override
    public void updateUI(PlayerViewHolder uiHolder, PlayerData entity, PlaybackTimeUpdater updater,
            PlayerAnimationAdapter animationAdapter) {
        // The cast has no type check, so the holder passed in must be a CropController.ViewHolder
        // or a ClassCastException is thrown.
        CropController.ViewHolder holder = (CropController.ViewHolder)uiHolder;
        holder.playerPlayButton.setVisibility(View.VISIBLE);
        holder.playerPlayButton.setEnabled(true);

        holder.playerPauseButton.setVisibility(View.INVISIBLE);
        holder.playerPauseButton.setEnabled(false);

        holder.playerSeekBar.setVisibility(View.INVISIBLE);
        holder.playerSeekBar.setEnabled(false);

        holder.rangeBar.setVisibility(View.VISIBLE);

        // With no entity, the name view keeps whatever text it already shows.
        if (entity != null) {
            holder.playerRecordingName.setText(entity.entry.getName());
        }

        updater.stop();
    }
}

/*
 * Puts the crop dialog's player controls into the stopped layout and stops the time updater. The
 * play button and range bar are shown, and the pause button and seek bar are hidden and disabled.
 * The seek bar is rewound and the recording name is cleared. One instance, created on first
 * request, is shared.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.crop.state;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.dialog.crop.CropController;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerAnimationAdapter;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerData;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerViewHolder;
import com.velnenor.androidapp.audiorecorder.activity.player.state.PlaybackState;
import com.velnenor.androidapp.audiorecorder.activity.player.state.PlaybackTimeUpdater;

public final class StoppedState implements PlaybackState {

    /**
     * Set on the first getInstance call.
     */
    private static StoppedState mInstance;

    private StoppedState() {
        // Empty constructor
    }

    /**
     * Returns the instance of the StoppedState
     * @return StoppedState Singleton instance
     */
    public static StoppedState getInstance() {
        if (mInstance == null) {
            mInstance = new StoppedState();
        }
        return mInstance;
    }

    @Override
    public void updateUI(PlayerViewHolder uiHolder, PlayerData entity, PlaybackTimeUpdater updater,
            PlayerAnimationAdapter animationAdapter) {
        // Holders of any other type are ignored, and so is the updater stop call.
        if (!(uiHolder instanceof CropController.ViewHolder)) {
            return;
        }
        CropController.ViewHolder holder = (CropController.ViewHolder)uiHolder;
        holder.playerPlayButton.setVisibility(View.VISIBLE);
        holder.playerPlayButton.setEnabled(true);

        holder.playerPauseButton.setVisibility(View.INVISIBLE);
        holder.playerPauseButton.setEnabled(false);

        holder.playerSeekBar.setVisibility(View.INVISIBLE);
        holder.playerSeekBar.setEnabled(false);
        // Progress and name are reset whatever entity is passed, since this state never reads the
        // entity argument.
        holder.playerSeekBar.setProgress(0);
        holder.playerRecordingName.setText(null);
        holder.rangeBar.setVisibility(View.VISIBLE);
        updater.stop();
    }
}

package com.velnenor.androidapp.audiorecorder.activity.player.state;

import com.velnenor.androidapp.audiorecorder.activity.player.PlayerAnimationAdapter;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerData;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerViewHolder;

/**
 * Each concrete state sets the player controls for one PlayerStatus; instances are shared
 * singletons, so they must not keep per-screen data.
 */
public interface PlaybackState {

    /**
     * Updates the UI according to the player status.
     * 
     * @param holder
     *            the view holder
     * @param data
     *            the player data to be used
     * @param updater
     *            the {@link PlaybackTimeUpdater}
     * @param animation
     *            the {@link PlayerAnimationAdapter}
     */
    void updateUI(PlayerViewHolder holder, PlayerData data, PlaybackTimeUpdater updater,
                  PlayerAnimationAdapter animation);

}

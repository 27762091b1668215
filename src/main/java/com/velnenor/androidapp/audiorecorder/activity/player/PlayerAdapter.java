/*
 * Extends the base player adapter with show and hide handling for the player view through a
 * PlayerAnimationAdapter, and with a loader that also reports the player type and any unfinished
 * operation. Each delivered PlayerData is ignored when the player type is CROP. Otherwise it is
 * routed to a PlaybackState chosen by PlaybackStateFactory, which receives the animation adapter
 * so it can display or hide the player.
 */
package com.velnenor.androidapp.audiorecorder.activity.player;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.player.state.PlaybackState;
import com.velnenor.androidapp.audiorecorder.activity.player.state.PlaybackStateFactory;
import com.velnenor.androidapp.audiorecorder.model.resource.PlayerType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;

/**
 * An adapter containing logic for displaying the player.
 */
public class PlayerAdapter extends PlayerRootAdapter {

    private PlayerAnimationAdapter mAnimationAdapter;

    /**
     * Constructs the adapter.
     *
     * @param activity there player belongs to.
     * @param loaderManager for loading interface logic and updates.
     * @param playerRoot which contains references to the player interface components.
     */
    public PlayerAdapter(Activity activity,
            LoaderManager loaderManager,
            View playerRoot) {
        super(activity, loaderManager, playerRoot);
        // mHolder is only assigned inside the super constructor through getViewHolder, so the
        // animation adapter must be built after super returns.
        mAnimationAdapter = new PlayerAnimationAdapter(mHolder.playerView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown and lets the animation adapter drop its view reference
        // before this adapter drops the animation adapter itself.
        mAnimationAdapter.onDestroy();
        mAnimationAdapter = null;
    }

    @Override
    protected PlayerViewHolder getViewHolder(View playerRoot) {
        return new PlayerViewHolder(playerRoot);
    }

    @Override
    protected void update(Context context, PlayerData data) {
        // The early return skips the whole UI update for CROP, including the mEntry refresh, so
        // play clicks keep targeting the last non-crop entry.
        if (data.playerType == PlayerType.CROP) {
            // Crop playback is not handled by this adapter
            return;
        }

        PlaybackState state = getPlaybackState(data.status);
        // A null entry leaves mEntry and the time updater on the previously loaded entry rather
        // than clearing them.
        if (data.entry != null) {
            mEntry = data.entry;
            mTimeUpdater.setEntry(mEntry);
        }
        state.updateUI(mHolder, data, mTimeUpdater, mAnimationAdapter);
    }

    @Override
    protected SupportDataLoader<PlayerData> onCreateLoader(Context context) {
        SupportDataLoader<PlayerData> loader = new PlayerLoader(context);
        // Same throttle value as the base adapter; only the loader class differs, so the extra
        // operation and player-type fields are filled.
        loader.setUpdateThrottle(200L);
        return loader;
    }

    @Override
    protected PlaybackState getPlaybackState(PlayerStatus status) {
        return PlaybackStateFactory.create(status);
    }
}

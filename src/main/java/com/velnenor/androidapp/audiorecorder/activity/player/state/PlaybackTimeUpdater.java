/*
 * Polls the media player for its position and mirrors it on the player seek bar in whole seconds,
 * driven by an Updater that calls back every DELAY milliseconds between start and stop. onTick
 * reads and caches the position, and onUiTick writes the cached value to the bar. After onDestroy,
 * start and stop do nothing.
 */
package com.velnenor.androidapp.audiorecorder.activity.player.state;

import android.app.Activity;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerViewHolder;
import com.velnenor.androidapp.audiorecorder.shared.handler.Updater;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

public class PlaybackTimeUpdater implements Updater.OnTickListener {

    public static final long DELAY = 500;
    private PlayerViewHolder mHolder;
    private Updater mUpdater;
    private int mCurrentTime;
    private Entry mEntry;
    private Activity mActivity;

    public PlaybackTimeUpdater(Activity activity, PlayerViewHolder holder) {
        mHolder = holder;
        mActivity = activity;
        mUpdater = new Updater(this, DELAY);
        mCurrentTime = 0;
    }

    public void setEntry(Entry entry) {
        mEntry = entry;
    }

    @Override
    public void onTick() {
        Thread.currentThread().setName(getClass().getName());
        // With no entry set, the cached time keeps its last value.
        if (mEntry == null) {
            return;
        }

        // Milliseconds to seconds, rounded half up: 1499 ms gives 1.499 and rounds to 1, while
        // 1500 ms gives 2. This matches a seek bar whose maximum is a duration in seconds.
        float result = AuReApp.getMediaPlayerAPI().getCurrentPosition() / (float) 1000;

        int roundedTime = Math.round(result);
        if (roundedTime < 0) {
            return;
        }

        if (mActivity != null) {
            mCurrentTime = roundedTime;
        }
    }

    @Override
    public void onUiTick() {
        if (mHolder != null) {
            mHolder.playerSeekBar.setProgress(mCurrentTime);
        }
    }

    public void onDestroy() {
        if (mUpdater != null) {
            mUpdater.stop();
            mUpdater = null;
        }
        mHolder = null;
        mActivity = null;
    }

    public void start() {
        if (mUpdater != null) {
            mUpdater.start();
        }
    }

    public void stop() {
        if (mUpdater != null) {
            mUpdater.stop();
        }
    }
}

/*
 * Binds the player's views to a throttled loader and redraws them whenever PlayerData arrives.
 * Each update picks a PlaybackState from the status and lets it update the holder with the shared
 * PlaybackTimeUpdater. Button clicks and seek bar drags are forwarded to the media player API. The
 * seek bar listener also rewrites the elapsed and total time text. Subclasses supply the view
 * holder and the status-to-state mapping. onDestroy nulls the holder and the updater, so later
 * callbacks must tolerate those being null.
 */
package com.velnenor.androidapp.audiorecorder.activity.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.SeekBar;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.player.state.PlaybackState;
import com.velnenor.androidapp.audiorecorder.activity.player.state.PlaybackTimeUpdater;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;
import com.velnenor.androidapp.audiorecorder.text.TimerFormatter;
import com.velnenor.androidapp.common.activity.adapter.SupportDataAdapter;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;

/**
 * Base adapter containing logic for displaying the player.
 */
public abstract class PlayerRootAdapter extends SupportDataAdapter<PlayerData>
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Bundle key under which the seek bar maximum survives recreation.
     */
    private static final String MAX_PROGRESS_KEY = "maxProgress";

    /**
     * Milliseconds per second, used to turn seek bar progress and entry duration in seconds into
     * milliseconds for formatting.
     */
    private static final int MILLISECOND = 1000;

    protected PlayerViewHolder mHolder;

    protected PlaybackTimeUpdater mTimeUpdater;

    protected Entry mEntry;

    private final Activity mActivity;

    /**
     * Constructs the adapter.
     *
     * @param activity there player belongs to.
     * @param loaderManager for loading interface logic and updates.
     * @param playerRoot which contains references to the player interface components.
     */
    public PlayerRootAdapter(Activity activity,
            LoaderManager loaderManager,
            View playerRoot) {
        super(activity, loaderManager);
        mActivity = activity;
        // getViewHolder is a subclass override called from this constructor, so it runs before any
        // subclass field initializers and must only use its argument.
        mHolder = getViewHolder(playerRoot);
        // Created after the holder because the updater is given it.
        mTimeUpdater = new PlaybackTimeUpdater(mActivity, mHolder);
        mHolder.playerSeekBar.setOnSeekBarChangeListener(this);

        mHolder.playerPlayButton.setOnClickListener(this);
        mHolder.playerPauseButton.setOnClickListener(this);
        // Max and progress start at zero until a playback state sets them from the loaded entry.
        mHolder.playerSeekBar.setMax(0);
        mHolder.playerSeekBar.setProgress(0);

        // findViewById returns null when the layout has no stop_button view, so the stop button is
        // optional.
        if (mHolder.playerStopButton != null) {
            mHolder.playerStopButton.setOnClickListener(this);
        }
    }

    public void onRecoverInstanceState(@NonNull Bundle savedInstanceState) {
        // Only the maximum is restored; progress comes back from the next loader update.
        int maxProgress = savedInstanceState.getInt(MAX_PROGRESS_KEY);
        mHolder.playerSeekBar.setMax(maxProgress);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(MAX_PROGRESS_KEY, mHolder.playerSeekBar == null ? 0 :
                mHolder.playerSeekBar.getMax());
    }

    /**
     * Should be called when the view of owning fragment is destroyed.
     * Helps to prevent memory leak.
     */
    public void onDestroy() {
        // Stops the updater's own work before the references are cleared.
        mTimeUpdater.onDestroy();
        mTimeUpdater = null;
        mHolder = null;
    }

    @Override
    protected void update(Context context, PlayerData data) {
        // The base adapter passes null as the animation adapter, so its states cannot show or hide
        // the player.
        PlaybackState state = getPlaybackState(data.status);

        // A null entry keeps the previous mEntry.
        if (data.entry != null && mTimeUpdater != null) {
            mEntry = data.entry;
            mTimeUpdater.setEntry(mEntry);
        }
        state.updateUI(mHolder, data, mTimeUpdater, null);
    }

    @Override
    protected SupportDataLoader<PlayerData> onCreateLoader(Context context) {
        SupportDataLoader<PlayerData> loader = new PlayerRootLoader(context);
        loader.setUpdateThrottle(200L);
        return loader;
    }

    @Override
    public void destroyLoader() {
        // The updater is stopped as well, so time updates end together with the loader's data.
        super.destroyLoader();
        mTimeUpdater.stop();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; play resumes or starts mEntry, the last entry seen by update.
        switch (v.getId()) {
            case R.id.play_button:
                AuReApp.getMediaPlayerAPI().play(mEntry);
                break;
            case R.id.pause_button:
                AuReApp.getMediaPlayerAPI().pause();
                break;
            case R.id.stop_button:
                AuReApp.getMediaPlayerAPI().stop();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The mHolder check covers callbacks arriving after onDestroy; the text is only refreshed
        // while the seek bar is shown.
        if (mHolder != null && mHolder.playerSeekBar.getVisibility() == View.VISIBLE) {
            updateProgressText(progress);
        }

        // Programmatic progress changes, such as those from the time updater, do not trigger a
        // seek; only user moves do.
        if (fromUser) {
            seekPlayback(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing the updater during a drag keeps it from moving the thumb under the user's
        // finger.
        mTimeUpdater.stop();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The final drag position is sent once more as a seek after the updater resumes.
        mTimeUpdater.start();
        seekPlayback(seekBar.getProgress());
    }

    /**
     * Updates the text displaying the playback's time.
     *
     * @param progress of the Seekbar.
     */
    private void updateProgressText(int progress) {
        if (mEntry != null) {
            // Example: a 90 second entry gives duration 90000; progress 120 gives 120000, and the
            // smaller value shows elapsed as 90000, so elapsed never exceeds the total.
            long duration = mEntry.getDurationInSeconds() * MILLISECOND;
            long currentTime = progress * MILLISECOND;
            long duration2 = duration < currentTime ? duration : currentTime;
            String durationString = getTimeString(duration);
            String time = getTimeString(duration2);

            mHolder.playerDurationTime.setText(mActivity.getString(
                    R.string.AURE_TEXT_CURRENT_DURATION_TIME, time, durationString));
        }
    }

    /**
     * Seeks to a specified time of the current playback.
     *
     * @param seekTo Location to which to seek.
     */
    private void seekPlayback(int seekTo) {
        // The raw progress value is passed through unchanged.
        AuReApp.getMediaPlayerAPI().seek(seekTo);
    }

    /**
     * Helper method for converting milliseconds to a time string.
     *
     * @param milliseconds Given time in milliseconds.
     * @return The formatted time string.
     */
    private String getTimeString(long milliseconds) {
        return TimerFormatter.formatInterval(milliseconds);
    }

    protected abstract PlayerViewHolder getViewHolder(View playerRoot);

    protected abstract PlaybackState getPlaybackState(PlayerStatus status);

}

/*
 * Adapts the shared player UI to the crop dialog. It hides the seek bar, forces the entry being
 * cropped into each data update, uses crop-specific playback states and plays only the selected
 * range. Start and end times come from a ReferenceTimeHolder, which is asked to refresh its time
 * label whenever player data updates.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.crop;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.crop.state.PlaybackStateFactory;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerData;
import com.velnenor.androidapp.audiorecorder.activity.player.PlayerRootAdapter;
import com.velnenor.androidapp.audiorecorder.activity.player.state.PlaybackState;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;

public class CropPlayerAdapter extends PlayerRootAdapter {

    private ReferenceTimeHolder mTimeHolder;

    public CropPlayerAdapter(final Activity activity, final LoaderManager loaderManager, final View view,
            final ReferenceTimeHolder timeHolder, final Entry entry) {
        super(activity, loaderManager, view);
        mTimeHolder = timeHolder;
        mEntry = entry;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimeHolder = null;
    }

    @Override
    protected CropController.ViewHolder getViewHolder(final View view) {
        CropController.ViewHolder viewHolder = new CropController.ViewHolder(view);
        // INVISIBLE keeps the seek bar's space in the layout while hiding it; in this dialog the
        // playback range is chosen with the range bar.
        viewHolder.playerSeekBar.setVisibility(View.INVISIBLE);
        return viewHolder;
    }

    @Override
    protected void update(final Context context, final PlayerData playerData) {
        // Replaces the entry in the loaded data with the one being cropped, before the base class
        // renders it.
        playerData.entry = mEntry;
        if (mTimeHolder != null) {
            mTimeHolder.clearTime();
        }
        super.update(context, playerData);
    }

    @Override
    protected PlaybackState getPlaybackState(final PlayerStatus status) {
        return PlaybackStateFactory.create(status);
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.pause_button) {
            AuReApp.getMediaPlayerAPI().pause();
        } else if (id == R.id.play_button) {
            int startTime = mTimeHolder.getStartTime();
            int endTime = mTimeHolder.getEndTime();
            // The end time counts seconds cut from the tail, so duration minus it is the stop
            // point. For example, a 120 s entry with start 10 and end 20 plays from 10000 ms with
            // 100000 ms; an end of 0 passes -1 instead.
            int remainingDuration = mEntry.getDurationInSeconds() - endTime;
            AuReApp.getMediaPlayerAPI().play(
                    mEntry, startTime * 1000, endTime > 0? remainingDuration * 1000 : -1);
        }
    }


    public interface ReferenceTimeHolder {

        int getStartTime();

        int getEndTime();

        void clearTime();
    }
}

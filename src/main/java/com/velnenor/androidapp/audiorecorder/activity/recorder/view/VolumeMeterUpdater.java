package com.velnenor.androidapp.audiorecorder.activity.recorder.view;

import android.view.View;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderViewHolder;
import com.velnenor.androidapp.audiorecorder.activity.resources.VolumeMeter;

public class VolumeMeterUpdater {

    private RecorderViewHolder mViewHolder;

    /**
     * Starts at 0 until updateVolumeMeterMode is called, and 0 is treated like mono by the "<= 1"
     * checks.
     */
    private short mChannels;

    /**
     * Constructor for the class
     *
     * @param viewHolder object that contains the views used on the recorder screen
     */
    public VolumeMeterUpdater(RecorderViewHolder viewHolder) {
        mViewHolder = viewHolder;
    }

    /**
     * Cleans up all references after the UI items have been destroyed
     */
    public void onDestroy() {
        mViewHolder = null;
    }

    /**
     * Gets the volume from the recorder and updates the volume meter images according to it
     */
    public void updateVolumeMeter() {
        // Index 0 is read as the left (or mono) level and index 1 as the right level, so a
        // non-null array needs at least two elements even when recording in mono.
        double[] volumes = AuReApp.getAudioRecorderAPI().getVolume();
        if (mViewHolder != null && volumes != null) {
            VolumeMeter leftMeterState = VolumeMeter.fromDb(volumes[0]);
            VolumeMeter rightMeterState = VolumeMeter.fromDb(volumes[1]);
            // Any channel count of 1 or less uses the mono meter. If the mono view is absent, the
            // stereo views are used instead.
            if (mChannels <= 1 && mViewHolder.volumeMeterMono != null) {
                mViewHolder.volumeMeterMono.setImageResource(leftMeterState.getMonoImageId());
            } else if (mViewHolder.volumeMeterStereoLeft != null) {
                mViewHolder.volumeMeterStereoLeft.setImageResource(leftMeterState.getStereoImageId());
                // The right view has no null check, so a layout that has a left stereo meter must
                // also have a right one.
                mViewHolder.volumeMeterStereoRight.setImageResource(rightMeterState.getStereoImageId());
            }
        }
    }

    /**
     * Resets whichever meter is in use to the empty METER_0 image and follows the same mono/stereo
     * choice as updateVolumeMeter.
     */
    public void stopVolumeMeter() {
        if (mViewHolder != null) {
            if (mChannels <= 1 && mViewHolder.volumeMeterMono != null) {
                mViewHolder.volumeMeterMono.setImageResource(
                        VolumeMeter.METER_0.getMonoImageId());
            } else if (mViewHolder.volumeMeterStereoLeft != null) {
                mViewHolder.volumeMeterStereoLeft.setImageResource(
                        VolumeMeter.METER_0.getStereoImageId());
                mViewHolder.volumeMeterStereoRight.setImageResource(
                        VolumeMeter.METER_0.getStereoImageId());
            }
        }
    }


    /**
     * Makes the volume meter UI element show either one volume meter for 1 channel (mono), or two
     * for 2 channels (stereo)
     *
     * @param channelsCount the number of channels for the current recording format
     */
    public void updateVolumeMeterMode(short channelsCount) {
        mChannels = channelsCount;
        // Only exactly 1 shows the mono meter, so here a count of 0 shows stereo. The tick methods
        // treat 0 as mono.
        if (channelsCount == 1) {
            if (mViewHolder.volumeMeterMono != null) {
                mViewHolder.volumeMeterMono.setVisibility(View.VISIBLE);
            }
            if (mViewHolder.volumeMeterStereoLeft != null) {
                mViewHolder.volumeMeterStereoLeft.setVisibility(View.INVISIBLE);
            }
            if (mViewHolder.volumeMeterStereoRight != null) {
                mViewHolder.volumeMeterStereoRight.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mViewHolder.volumeMeterMono != null) {
                mViewHolder.volumeMeterMono.setVisibility(View.INVISIBLE);
            }
            if (mViewHolder.volumeMeterStereoLeft != null) {
                mViewHolder.volumeMeterStereoLeft.setVisibility(View.VISIBLE);
            }
            if (mViewHolder.volumeMeterStereoRight != null) {
                mViewHolder.volumeMeterStereoRight.setVisibility(View.VISIBLE);
            }
        }
    }
}

package com.velnenor.androidapp.audiorecorder.activity.picker.view;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderViewHolder;
import com.velnenor.androidapp.audiorecorder.activity.resources.VolumeMeter;

/**
 * Handles updating the UI volume meter visualization.
 */
public class VolumeMeterUpdater {

    private final RecorderViewHolder mViewHolder;

    /**
     * Creates a new VolumeMeterUpdater instance.
     *
     * @param context Target for volume meter updater.
     */
    public VolumeMeterUpdater(RecorderViewHolder context) {
        mViewHolder = context;
    }

    /**
     * Updates the visualized volume meter with the current volume
     */
    public void updateVolumeMeter() {
        // Only the first value is shown, as the meter here is mono; a null result leaves the meter
        // unchanged.
        double[] volume = AuReApp.getAudioRecorderAPI().getVolume();
        if (mViewHolder != null && volume != null) {
            VolumeMeter meter = VolumeMeter.fromDb(volume[0]);
            mViewHolder.volumeMeterMono.setImageResource(meter.getMonoImageId());
        }
    }

    /**
     * Stops the volume meter and sets it to zero
     */
    public void stopVolumeMeter() {
        if (mViewHolder != null) {
            // Resets the meter to its lowest image so the last level does not remain visible after
            // recording ends.
            mViewHolder.volumeMeterMono.setImageResource(VolumeMeter.METER_0.getMonoImageId());
        }
    }

}

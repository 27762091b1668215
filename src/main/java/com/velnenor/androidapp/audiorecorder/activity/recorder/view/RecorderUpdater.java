package com.velnenor.androidapp.audiorecorder.activity.recorder.view;

import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderViewHolder;
import com.velnenor.androidapp.audiorecorder.shared.handler.Updater;

/**
 * Class that is responsible for updating the UI timer asynchronously
 */
public class RecorderUpdater implements Updater.OnTickListener {

    private RecordingTimeUpdater mRecordingTimeUpdater;

    private VolumeMeterUpdater mVolumeMeterUpdater;

    private Updater mUpdater;

    /**
     * Interval in milliseconds between ticks of the Updater; each tick refreshes both the time
     * text and the volume meter.
     */
    private static final long DELAY = 200;

    /**
     * Constructor for the RecorderUpdater
     * @param holder container for the recorder views
     */
    public RecorderUpdater(RecorderViewHolder holder) {
        mUpdater = new Updater(this, DELAY);
        mRecordingTimeUpdater = new RecordingTimeUpdater(holder.recordingTime);
        mVolumeMeterUpdater = new VolumeMeterUpdater(holder);
    }

    @Override
    public void onTick() {
        // no-op needed when using onUiTick
    }

    /**
     * Runs for every tick and refreshes the time first, then the volume meter; the null checks
     * keep a tick that arrives after onDestroy from failing.
     */
    @Override
    public void onUiTick() {
        if (mRecordingTimeUpdater != null) {
            mRecordingTimeUpdater.updateTime();
        }
        if (mVolumeMeterUpdater != null) {
            mVolumeMeterUpdater.updateVolumeMeter();
        }
    }

    /**
     * Starts the updating of the UI
     */
    public void start() {
        if (mUpdater != null) {
            mUpdater.start();
        }
    }

    /**
     * Stops the updating of the UI
     */
    public void stop() {
        if (mUpdater != null) {
            mUpdater.stop();
        }
        // The meter is reset to its lowest image so a stopped recorder does not keep the last
        // level on screen. This line has no null check, so stop() must not be called after
        // onDestroy.
        mVolumeMeterUpdater.stopVolumeMeter();
    }

    /**
     * Used to change the number of volume meters sown on screen. Needed because mono and
     * stereo recordings are displayed with different number of volume meters (one or two)
     *
     * @param channelsCount the number of channels for the current recording format
     */
    public void updateVolumeMeterMode(short channelsCount) {
        mVolumeMeterUpdater.updateVolumeMeterMode(channelsCount);
    }

    protected void setRecordingTimeUpdater(RecordingTimeUpdater recordingTimeUpdater) {
        mRecordingTimeUpdater = recordingTimeUpdater;
    }

    /**
     * Cleans up all references after the UI items have been destroyed
     */
    public void onDestroy() {
        // The order matters: stop() still uses mVolumeMeterUpdater, so it must run before that
        // field is cleared below.
        stop();
        mUpdater.destroy();
        mUpdater = null;
        mRecordingTimeUpdater.onDestroy();
        mRecordingTimeUpdater = null;
        mVolumeMeterUpdater.onDestroy();
        mVolumeMeterUpdater = null;

    }
}

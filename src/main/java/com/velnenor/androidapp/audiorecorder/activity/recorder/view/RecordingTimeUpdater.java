package com.velnenor.androidapp.audiorecorder.activity.recorder.view;

import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.text.TimerFormatter;

/**
 * Class that is responsible for updating only the recording time shown on the screen
 */
public class RecordingTimeUpdater {

    private TextView mTimeView;

    /**
     * Constructor for the RecordingTimeUpdater
     * @param time view that will be updated to show the recording time
     */
    public RecordingTimeUpdater(TextView time) {
        mTimeView = time;
    }

    /**
     * Updates the recording time shown on the screen
     */
    public void updateTime() {
        if (mTimeView != null) {
            int timeInSeconds = AuReApp.getAudioRecorderAPI().getElapsedTime();
            // The elapsed time arrives in seconds and the formatter takes milliseconds, so 75 s
            // becomes 75000 ms.
            mTimeView.setText(TimerFormatter.formatInterval(timeInSeconds * 1000));
        }
    }

    /**
     * Cleans up all references after the UI items have been destroyed
     */
    public void onDestroy() {
        mTimeView = null;
    }
}

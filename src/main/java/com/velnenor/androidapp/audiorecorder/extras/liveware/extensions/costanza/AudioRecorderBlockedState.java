/*
 * Shows the locked screen of the Smart Watch 2 control, with the audio mode icon in its disabled
 * form and a time of zero. It sets up no touch targets.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.shared.handler.Updater;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AudioRecorderBlockedState extends AudioRecorderState {

    private static final int LAYOUT = R.layout.costanza_blocked_state;

    private final DateFormat mRecordingTimeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    private final Calendar mCalendar;

    private final Updater mTimer;

    public AudioRecorderBlockedState(Context context, final IStateListener listener, Updater timer) {
        super(context, listener);
        // mCalendar is the formatter's own calendar, and format also writes to it, so
        // getTimeString clears it before each use.
        mCalendar = mRecordingTimeFormatter.getCalendar();

        mTimer = timer;
    }

    @Override
    protected int getLayout() {
        return LAYOUT;
    }

    @Override
    protected void setupClickables() {
    }

    @Override
    protected void draw(RelativeLayout layout, Canvas canvas) {
        // Only mode 1 picks the mono icon; any other value shows the stereo one.
        short mode = AuReApp.getModel().getSettingsModel().getAudioMode();
        ImageView mode_view = ((ImageView) layout.findViewById(R.id.qualitySW2));
        // 1 is mono audio mode
        if (mode == 1)
            mode_view.setImageResource(R.drawable.costanza_icon_mono_disabled);
        else
            mode_view.setImageResource(R.drawable.costanza_icon_stereo_disabled);

        TextView time_view = ((TextView) layout.findViewById(R.id.timeSW2));
        time_view.setText(getTimeString(0));
    }

    /**
     * Resets the calendar to midnight of its epoch day and sets field 13 (Calendar.SECOND) to the
     * count; for example 75 gives 00:01:15, and 0, the only value passed here, gives 00:00:00.
     */
    private String getTimeString(int seconds) {
        mCalendar.clear();
        mCalendar.set(13, seconds);
        return mRecordingTimeFormatter.format(mCalendar.getTime());
    }

}

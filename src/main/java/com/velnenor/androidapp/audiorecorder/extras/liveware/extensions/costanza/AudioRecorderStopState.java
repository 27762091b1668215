/*
 * Shows the idle screen from which a new recording starts. A release on its only button builds a
 * StartRecord command for the MOBILE microphone provider and passes it with the context to the
 * permission helper, which decides whether it runs. The screen never changes state itself. draw
 * shows a mono or stereo icon from the settings model and a zero time. finish stops the timer, and
 * resume redraws and then starts it.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.RecordingDevice;
import com.velnenor.androidapp.audiorecorder.command.StartRecord;
import com.velnenor.androidapp.audiorecorder.shared.handler.Updater;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.common.Log;
import com.velnenor.androidapp.common.command.CommandQueue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AudioRecorderStopState extends AudioRecorderState {
    private static final int LAYOUT = R.layout.costanza_stop_state;
    private final DateFormat mRecordingTimeFormatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private final Calendar mCalendar = mRecordingTimeFormatter.getCalendar();
    private final CommandQueue mQueue;
    private Updater mTimer = null;

    public AudioRecorderStopState(Context context, IStateListener stateListener, Updater timer) {
        super(context, stateListener);
        // setupClickables ran from the base constructor before this line. The record listener
        // needs only mContext, which the base sets before building the buttons.
        mQueue = new CommandQueue(context, false, null);
        mTimer = timer;
    }

    @Override
    protected void setupClickables() {
        final TouchButton recButton = new TouchButton();
        recButton.setPosition(60, 76, 70, 70);
        recButton.setOnTouchListener(new TouchButton.OnTouchListener() {
            @Override
            public void onTouch(ControlTouchEvent controlTouchEvent) {
                // Only the release event starts a recording. The command is tagged with this
                // recording device, and whether it executes depends on the permission helper.
                if (controlTouchEvent.getAction() == Control.Intents.TOUCH_ACTION_RELEASE) {
                    Log.get().d("onTouch recording state");
                    StartRecord command = new StartRecord(MicrophoneProvider.MOBILE, RecordingDevice.COSTANZA);
                    AuReApp.getPermissionHelper().checkPermissionAndExecute(mContext, command);
                }
            }
        });
    }

    @Override
    protected void draw(RelativeLayout layout, Canvas canvas) {
        // Any mode value other than 1, including 0, shows the stereo icon.
        short audioMode = AuReApp.getModel().getSettingsModel().getAudioMode();
        ImageView quality = (ImageView) layout.findViewById(R.id.qualitySW2);
        // audio mode 1 is mono
        if (audioMode == 1) {
            quality.setImageResource(R.drawable.costanza_icon_mono);
        } else {
            quality.setImageResource(R.drawable.costanza_icon_stereo);
        }

        final TextView time = (TextView) layout.findViewById(R.id.timeSW2);
        // With zero seconds the cleared calendar formats as 00:00:00, so the idle screen always
        // shows that value.
        time.setText(getTimeString(0));
    }

    private String getTimeString(int timestamp) {
        // Clearing and then setting only the seconds lets the lenient calendar fold large counts
        // into minutes and hours, so 90 becomes 00:01:30.
        mCalendar.clear();
        mCalendar.set(Calendar.SECOND, timestamp);
        return mRecordingTimeFormatter.format(mCalendar.getTime());
    }

    @Override
    protected void finish() {
        super.finish();
        if (mTimer != null) {
            mTimer.stop();
        }
    }

    @Override
    protected void resume() {
        // The base resume redraws the layout before the timer is started.
        super.resume();
        if (mTimer != null) {
            mTimer.start();
        }
    }

    @Override
    protected int getLayout() {
        return LAYOUT;
    }
}

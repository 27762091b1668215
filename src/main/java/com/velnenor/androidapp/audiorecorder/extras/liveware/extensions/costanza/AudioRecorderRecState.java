/*
 * Shows the recording-in-progress screen with pause and stop buttons. Each button calls the
 * recorder API directly on release and then asks the listener to switch to the BLOCKED control
 * state, without queueing the work. draw fills in the current recording time and a mono or stereo
 * icon read from the settings model. The timer is stopped in finish and started after the base
 * resume has redrawn the screen.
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
import com.velnenor.androidapp.audiorecorder.shared.handler.Updater;
import com.velnenor.androidapp.common.Log;

public class AudioRecorderRecState extends AudioRecorderState {
    private static final int LAYOUT = R.layout.costanza_rec_state;
    /**
     * Assigned only after the base constructor has already built the buttons. May be null, and
     * every use checks it.
     */
    private Updater mTimer = null;

    public AudioRecorderRecState(Context context, IStateListener stateListener, Updater timer) {
        super(context, stateListener);
        mTimer = timer;
    }

    @Override
    protected void setupClickables() {
        // Both buttons act only on release. The recorder call runs synchronously inside the touch
        // handler, before the state change is requested.
        final TouchButton pauseButton = new TouchButton();
        pauseButton.setPosition(60, 76, 70, 70);
        pauseButton.setOnTouchListener(new TouchButton.OnTouchListener() {
            @Override
            public void onTouch(ControlTouchEvent controlTouchEvent) {
                if (controlTouchEvent.getAction() == Control.Intents.TOUCH_ACTION_RELEASE) {
                    Log.get().d("onTouch pause state");
                    AuReApp.getAudioRecorderAPI().pause();
                    mIStateListener.onNextState(ControlAdapter.ControlState.BLOCKED);
                }
            }
        });

        final TouchButton stopButton = new TouchButton();
        stopButton.setPosition(120, 76, 60, 60);
        stopButton.setOnTouchListener(new TouchButton.OnTouchListener() {
            @Override
            public void onTouch(ControlTouchEvent controlTouchEvent) {
                if (controlTouchEvent.getAction() == Control.Intents.TOUCH_ACTION_RELEASE) {
                    Log.get().d("onTouch stop state");
                    AuReApp.getAudioRecorderAPI().stop();
                    mIStateListener.onNextState(ControlAdapter.ControlState.BLOCKED);
                }
            }
        });
    }

    @Override
    protected void draw(RelativeLayout layout, Canvas canvas) {
        // Without a time string, the layout's own text is kept.
        if (mRecordingTime != null) {
            final TextView time = (TextView) layout.findViewById(R.id.timeSW2);
            time.setText(mRecordingTime);
        }
        // Any mode value other than 1, including 0, shows the stereo icon.
        short audioMode = AuReApp.getModel().getSettingsModel().getAudioMode();
        ImageView quality = (ImageView) layout.findViewById(R.id.qualitySW2);
        // audio mode 1 is mono
        if (audioMode == 1) {
            quality.setImageResource(R.drawable.costanza_icon_mono);
        } else {
            quality.setImageResource(R.drawable.costanza_icon_stereo);
        }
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
        // The layout is redrawn first, and then the timer starts.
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

/*
 * Drives the paused screen of the Smart Watch 2 control. Two touch buttons resume or stop
 * recording through the app's recorder API and then move to the BLOCKED state through the
 * listener. draw shows the last recording time and the audio mode icon. The shared Updater timer
 * stops when the state finishes and restarts when it resumes.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.shared.handler.Updater;
import com.velnenor.androidapp.common.Log;

public class AudioRecorderPauseState extends AudioRecorderState {

    private static final int LAYOUT = R.layout.costanza_pause_state;

    /**
     * Cleared by the resume button's first release and never set again by this object.
     */
    private boolean mFirstRelease = true;

    private boolean mFirstReleaseStop = true;

    private Updater mTimer = null;

    public AudioRecorderPauseState(Context context, final IStateListener listener,
                                   Updater timer) {
        super(context, listener);
        mTimer = timer;
    }

    @Override
    protected int getLayout() {
        return LAYOUT;
    }

    @Override
    protected void setupClickables() {

        TouchButton resume = new TouchButton();
        resume.setPosition(60, 76, 70, 70);
        // Of the releases (action 2) reaching this button, the first only clears mFirstRelease;
        // each later one resumes recording and moves to BLOCKED, and other actions are ignored.
        resume.setOnTouchListener(new TouchButton.OnTouchListener() {
            @Override
            public void onTouch(final ControlTouchEvent touch) {
                //Handle only when pressed and released (action 2)
                if (touch.getAction() == 2 && !mFirstRelease) {
                    Log.get().d("onTouch recording state");
                    AuReApp.getAudioRecorderAPI().resume();

                    // The listener is called with no null check, so this state must be built with
                    // a non-null listener.
                    mIStateListener.onNextState(ControlAdapter.ControlState.BLOCKED);
                } else if (touch.getAction() == 2 &&
                        mFirstRelease) {
                    mFirstRelease = false;
                }
            }
        });

        TouchButton stop = new TouchButton();
        stop.setPosition(120, 76, 60, 60);
        // Unlike resume, stop acts on the very first release, stopping the recording and moving to
        // BLOCKED.
        stop.setOnTouchListener(new TouchButton.OnTouchListener() {
            @Override
            public void onTouch(final ControlTouchEvent touch) {
                //Handle only when pressed and released (action 2)
                if (touch.getAction() == 2) {
                    Log.get().d("onTouch stop state");
                    AuReApp.getAudioRecorderAPI().stop();

                    mIStateListener.onNextState(ControlAdapter.ControlState.BLOCKED);
                } else if (touch.getAction() == 2 &&
                        mFirstReleaseStop) {
                    mFirstReleaseStop = false;
                }
            }
        });

    }

    @Override
    protected void draw(RelativeLayout layout, Canvas canvas) {
        // mRecordingTime comes from the base class; while it is null the layout's own time text
        // stays.
        if (mRecordingTime != null) {
            TextView time_view = ((TextView) layout.findViewById(R.id.timeSW2));
            time_view.setText(mRecordingTime);
        }

        short mode = AuReApp.getModel().getSettingsModel().getAudioMode();
        ImageView mode_view = ((ImageView) layout.findViewById(R.id.qualitySW2));
        // 1 is mono audio mode
        if (mode == 1)
            mode_view.setImageResource(R.drawable.costanza_icon_mono);
        else
            mode_view.setImageResource(R.drawable.costanza_icon_stereo);
    }

    @Override
    protected void finish() {
        super.finish();

        // With a null timer, finish and resume only run the base behaviour.
        if (mTimer != null) {
            mTimer.stop();
        }
    }

    @Override
    protected void resume() {
        // The timer restarts only after the base resume, just as finish stops it only after the
        // base finish.
        super.resume();

        if (mTimer != null) {
            mTimer.start();
        }
    }
}

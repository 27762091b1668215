/*
 * Shows the recording error screen of the Smart Watch 2 control, drawing nothing beyond its layout
 * and having no touch targets; a back press moves the control to the stopped state.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import com.velnenor.androidapp.audiorecorder.R;

public class AudioRecorderErrorState extends AudioRecorderState {

    private static final int LAYOUT = R.layout.costanza_rec_error_state;

    public AudioRecorderErrorState(Context context, final IStateListener listener) {
        super(context, listener);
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
    }

    @Override
    protected void finish() {
        super.finish();
    }

    @Override
    protected void resume() {
        super.resume();
    }

    @Override
    protected boolean onBackPressed() {
        // The press is reported as handled even without a listener, in which case the error screen
        // simply stays.
        if (mIStateListener != null) {
            mIStateListener.onNextState(ControlAdapter.ControlState.STOPPED);
        }
        return true;
    }
}

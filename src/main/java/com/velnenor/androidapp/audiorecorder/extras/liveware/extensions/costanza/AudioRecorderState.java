package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.common.Log;

import java.io.ByteArrayOutputStream;

/**
 * A state in the AudioRecorder control.
 * <p/>
 */
public abstract class AudioRecorderState {
    protected static final int DISPLAY_WIDTH = 220;
    protected static final int DISPLAY_HEIGHT = 176;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;
    protected Context mContext;
    protected IStateListener mIStateListener;
    protected String mRecordingTime;

    /**
     * Sole constructor of implementing classes.
     *
     * @throws IllegalArgumentException if any argument is null.
     */
    public AudioRecorderState(Context context, IStateListener stateListener) {
        if (context == null) {
            throw new IllegalArgumentException("Context == null");
        }
        if (stateListener == null) {
            throw new IllegalArgumentException("IStateListener == null");
        }
        mIStateListener = stateListener;
        mContext = context;

        // init calls the abstract setupClickables from inside the constructor, so subclass fields
        // are not yet assigned there. Subclasses must not use their own fields in setupClickables
        // until a touch arrives.
        init();
    }

    /**
     * Initiate the state
     */
    private void init() {
        Log.get().d("Initiating new state");
        // Buttons from the previous state are reset before this state registers its own.
        TouchButton.reset();
        setupClickables();
    }

    /**
     * Cleanup and shutdown the current needs.
     */
    protected void finish() {
        // Override if needed
    }

    /**
     * Resume the current state
     */
    protected void resume() {
        updateLayout();
    }

    /**
     * Get the layout resource ID for the current state
     */
    protected abstract int getLayout();

    /**
     * Set up the layout depending on current state.
     */
    protected synchronized void updateLayout() {
        if (mIStateListener != null) {
            Log.get().d("updating layout");

            final RelativeLayout rl = new RelativeLayout(mContext);
            rl.setLayoutParams(new RelativeLayout.LayoutParams(DISPLAY_WIDTH, DISPLAY_HEIGHT));
            final Bitmap bmp = Bitmap.createBitmap(DISPLAY_WIDTH, DISPLAY_HEIGHT, BITMAP_CONFIG);
            // The compressed output goes into a stream that is thrown away, so it has no effect on
            // bmp.
            bmp.compress(Bitmap.CompressFormat.PNG, 50, new ByteArrayOutputStream(256)); // low quality image
            bmp.setDensity(160); // 160 => DENSITY_DEFAULT => no scaling

            final Canvas canvas = new Canvas(bmp);
            // Background first, then the state layout on top; both are inflated into the same rl.
            drawBackgroundOnCanvas(rl, canvas);
            drawLayoutOnCanvas(rl, canvas);

            mIStateListener.onUpdateLayoutRequest(bmp);
        }
    }

    /**
     * Draw the background title bar of the layout.
     */
    private void drawBackgroundOnCanvas(final RelativeLayout rl, final Canvas canvas) {

        final RelativeLayout background = (RelativeLayout) RelativeLayout.inflate(mContext, R.layout.smartwatch_frame_background, rl);

        // Measured at exactly the display size.
        background.measure(View.MeasureSpec.EXACTLY | DISPLAY_WIDTH,
                View.MeasureSpec.EXACTLY | DISPLAY_HEIGHT);
        background.layout(0, 0, background.getMeasuredWidth(), background.getMeasuredHeight());
        background.setBackgroundColor(Color.BLACK);
        background.draw(canvas);
    }

    /**
     * Inflates, measure, layout and draws layout on canvas.
     *
     * @param rl     The layout
     * @param canvas The canvas to draw on.
     */
    private void drawLayoutOnCanvas(final RelativeLayout rl, final Canvas canvas) {
        final int id = getLayout();
        Log.get().d("state id = " + id);
        // Any failure while inflating or drawing leaves the canvas with only the background; the
        // bitmap is still sent.
        try {
            final RelativeLayout view = (RelativeLayout) RelativeLayout.inflate(mContext, id, rl);

            view.measure(View.MeasureSpec.EXACTLY | DISPLAY_WIDTH,
                    View.MeasureSpec.EXACTLY | DISPLAY_HEIGHT);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            // draw fills in the views before view.draw renders them.
            draw(view, canvas);
            view.draw(canvas);
        } catch (Exception e) {
        }
    }

    /**
     * Draw specific layout information on the canvas
     *
     * @param layout The inflated layout of the state
     * @param canvas The canvas to draw on.
     */
    protected abstract void draw(RelativeLayout layout, Canvas canvas);

    /**
     * Setup the clickable objects (if any).
     */
    protected abstract void setupClickables();

    /**
     * Notify the state that time has been updated.
     * <p/>
     * Default do nothing
     */
    public void updateTime() {
        // default do nothing
    }

    /**
     * Set the recording time String (HH:MM:SS)
     *
     * @param recordingTime Recording Time (HH:MM:SS)
     */
    public void setRecordingTime(String recordingTime) {
        mRecordingTime = recordingTime;
    }

    /**
     * Returning false means the back press was not handled; subclasses return true to consume it.
     */
    protected boolean onBackPressed() {
        return false;
    }
}

package com.velnenor.androidapp.audiorecorder.activity.recorder;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;

import com.velnenor.androidapp.audiorecorder.AuReApp;

/**
 * Contains all Snackbar show and dismiss methods.
 */
public class SnackbarController {
    /**
     * Child positions inside the view flipper; they must match the order of its children in the
     * layout. RECORDING_DETAILS_INDEX equals the DETAILS_BAR_INDEX used by PausedState and
     * RecordingState.
     */
    private static final int MODE_QUALITY_BUTTONS_INDEX = 0;

    private static final int RECORDING_DETAILS_INDEX = 1;

    private static final int SNACKBAR_INDEX = 2;

    private Context mContext;

    private RecorderViewHolder mViewHolder;

    private CountDownTimer mCountDown;

    /**
     * Constructs the SnackbarController with references to a Context, a ViewHolder
     * and a CountDownTimer.
     * @param context   The parent context.
     * @param viewHolder    The view holder with handles to view elements.
     * @param countDown     The countdown timer used for auto dismissals.
     */
    public SnackbarController(Context context, RecorderViewHolder viewHolder,
                              CountDownTimer countDown) {
        // Keeps the application context so this controller does not hold on to the activity.
        mContext = context.getApplicationContext();
        mViewHolder = viewHolder;
        mCountDown = countDown;
    }

    /**
     * To be called when parent activity onDestroy is called.
     */
    public void onDestroy() {
        // Dismiss before the references are nulled; calling any method after onDestroy throws
        // NullPointerException.
        dismissSnackbar();
        mContext = null;
        mViewHolder = null;
        mCountDown = null;
    }

    /**
     * Shows the auto-dismissing finished recording Snackbar with the recording name passed into
     * the method.
     * @param recordingName String name of the saved recording
     */
    public void showSnackbar(String recordingName) {
        // Switch the flipper first so the title and buttons are updated on the child being shown.
        mViewHolder.viewFlipper.setViewFlipperChild(mContext, SNACKBAR_INDEX);

        if (mViewHolder.finishedRecordingTitle != null) {
            mViewHolder.finishedRecordingTitle.setText(recordingName);
        }

        if (AuReApp.getModel().getSettingsModel().getReportexEnabled()) {
            mViewHolder.shortcutReportexButton.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.shortcutReportexButton.setVisibility(View.GONE);
        }

        // Starts the auto-dismiss timer; dismissSnackbar cancels it if the snackbar is closed
        // early.
        mCountDown.start();

        if (mViewHolder.touchOverlay != null) {
            // Touches on the flipper are ignored by the overlay so tapping the snackbar does not
            // count as a touch outside.
            mViewHolder.touchOverlay.setIgnoredView(mViewHolder.viewFlipper);
        }
    }

    /**
     * Shows the pinned finished recording Snackbar with the recording name passed into the method.
     * @param recordingName String name of the saved recording
     */
    public void showPinnedSnackbar(String recordingName) {
        // No countdown is started here, so this snackbar stays until dismissed explicitly.
        mViewHolder.viewFlipper.setViewFlipperChild(mContext, SNACKBAR_INDEX);
        mViewHolder.confirmRecordingTitle.setText(recordingName);

        if (mViewHolder.touchOverlay != null) {
            mViewHolder.touchOverlay.setIgnoredView(mViewHolder.viewFlipper);
        }
    }

    /**
     * Dismisses the Snackbar if it is visible.
     */
    public void dismissSnackbar() {
        // Does nothing unless the snackbar child is shown, so it can be called on any state.
        if (mViewHolder.viewFlipper.getDisplayedChild() == SNACKBAR_INDEX) {
            mCountDown.cancel();
            mViewHolder.viewFlipper.setViewFlipperChild(mContext, MODE_QUALITY_BUTTONS_INDEX);
        }
    }

    /**
     * Hides the recording details bar if it is visible and shows the mode and quality
     * buttons again.
     */
    public void cancelDetailsSnackbar() {
        // Only acts when the details bar is shown; the snackbar is left alone.
        if (mViewHolder.viewFlipper.getDisplayedChild() == RECORDING_DETAILS_INDEX) {
            mCountDown.cancel();
            mViewHolder.viewFlipper.setViewFlipperChild(mContext, MODE_QUALITY_BUTTONS_INDEX);
        }
    }
}

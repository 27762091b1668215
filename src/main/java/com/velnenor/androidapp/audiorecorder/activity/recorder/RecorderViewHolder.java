/*
 * Holds the widgets of the recorder screen so that the recorder states and SnackbarController can
 * reach them as plain fields instead of repeated lookups. The constructor does every lookup once,
 * and each field is final, so the holder shows one inflated layout for its whole life. Most views
 * are found under the given root view, but a few are looked up on the whole activity window. A
 * lookup whose id is absent leaves its field null, which is why callers check some fields, such as
 * micIcon, recordingTime and touchOverlay, before use.
 */
package com.velnenor.androidapp.audiorecorder.activity.recorder;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.view.CustomFrameLayout;
import com.velnenor.androidapp.audiorecorder.view.CustomViewFlipper;

/**
 * A ViewHolder that keeps and caches references to all relevant views present on the RecorderView
 * layout.
 */
public class RecorderViewHolder {

    /**
     * Used for the single volume meter; the two stereo fields below are found separately, so all
     * three can be looked up at once.
     */
    public final ImageView volumeMeterMono;

    public final ImageView volumeMeterStereoLeft;

    public final ImageView volumeMeterStereoRight;

    /**
     * Shows the elapsed recording time; the states reset it to formatInterval(0) when stopped and
     * mark it activated while recording or paused.
     */
    public final TextView recordingTime;

    public final ImageButton recordButton;

    public final ImageButton resumeButton;

    public final ImageButton pauseButton;

    public final ImageButton stopButton;

    public final ImageView micIcon;

    /**
     * Taken from the activity, not from rootView, because the frame it names can lie outside the
     * recorder layout; SnackbarController tells it which view to ignore while a snackbar shows.
     */
    public final CustomFrameLayout touchOverlay;

    public final View qualityLayout;

    public final ImageView qualityCardIcon;

    public final TextView qualityCardDescription;

    public final View modeLayout;

    public final ImageView modeCardIcon;

    public final TextView modeCardDescription;

    /**
     * Switches between the bottom bars: SnackbarController uses child 0 for the mode and quality
     * buttons, 1 for the recording details and 2 for the finished-recording snackbar.
     */
    public final CustomViewFlipper viewFlipper;

    public final TextView recordingTitle;

    public final TextView recordingMode;

    public final TextView recordingQuality;

    public final ImageView iconLocation;

    public final ImageView iconMode;

    public final ImageView iconQuality;

    public final TextView finishedRecordingTitle;

    public final Button shortcutRenameButton;

    public final Button shortcutDeleteButton;

    /**
     * Bound to the shortcut_transcribe_button id; SnackbarController shows or hides it from a
     * settings flag each time it shows the auto-dismissing snackbar.
     */
    public final Button shortcutReportexButton;

    public final Button shortcutPlayButton;

    /**
     * Like touchOverlay, this and startTime are searched in the whole activity window rather than
     * under rootView.
     */
    public final ProgressBar finalCountdown;

    public final TextView startTime;

    public final TextView endTime;

    public final TextView confirmRecordingTitle;

    public final Button confirmDoneButton;

    public final Button confirmDiscardButton;

    /**
     * Initializes the ViewHolder with references to all relevant views present on the given view.
     * @param rootView The root RecorderView View object
     * @param parentActivity The parent Activity
     */
    public RecorderViewHolder(View rootView, Activity parentActivity) {
        // Each cast assumes the layout declares the id with a compatible widget type; a mismatch
        // throws ClassCastException here rather than later.
        volumeMeterMono = (ImageView) rootView.findViewById(R.id.volume_meter_mono);
        volumeMeterStereoLeft = (ImageView) rootView.findViewById(R.id.volume_meter_left);
        volumeMeterStereoRight = (ImageView) rootView.findViewById(R.id.volume_meter_right);
        recordingTime = (TextView) rootView.findViewById(R.id.recording_time);
        recordButton = (ImageButton) rootView.findViewById(R.id.record_button);
        resumeButton = (ImageButton) rootView.findViewById(R.id.resume_button);
        pauseButton = (ImageButton) rootView.findViewById(R.id.pause_button);
        stopButton = (ImageButton) rootView.findViewById(R.id.stop_button);
        micIcon = (ImageView) rootView.findViewById(R.id.microphone_image);
        // Searched from parentActivity, so it is found even when it is an ancestor of rootView or
        // a sibling of it.
        touchOverlay = (CustomFrameLayout) parentActivity.findViewById(R.id.parent_layout);
        qualityLayout = rootView.findViewById(R.id.quality_layout);
        qualityCardIcon = (ImageView) rootView.findViewById(R.id.quality_icon);
        qualityCardDescription = (TextView) rootView.findViewById(R.id.quality_description);
        modeLayout = rootView.findViewById(R.id.mode_layout);
        modeCardIcon = (ImageView) rootView.findViewById(R.id.mode_icon);
        modeCardDescription = (TextView) rootView.findViewById(R.id.mode_description);
        viewFlipper = (CustomViewFlipper) rootView.findViewById(R.id.view_flipper);
        recordingTitle = (TextView) rootView.findViewById(R.id.details_recording_title);
        recordingMode = (TextView) rootView.findViewById(R.id.details_mode_title);
        recordingQuality = (TextView) rootView.findViewById(R.id.details_quality_title);
        iconLocation = (ImageView) rootView.findViewById(R.id.details_location_icon);
        iconMode = (ImageView) rootView.findViewById(R.id.details_mode_icon);
        iconQuality = (ImageView) rootView.findViewById(R.id.details_quality_icon);
        finishedRecordingTitle = (TextView) rootView.findViewById(R.id.finished_recording_title);
        shortcutRenameButton = (Button) rootView.findViewById(R.id.shortcut_rename_button);
        shortcutDeleteButton = (Button) rootView.findViewById(R.id.shortcut_delete_button);
        // The field name and the resource id differ; the field keeps its name and points at the
        // transcribe button.
        shortcutReportexButton = (Button) rootView.findViewById(R.id.shortcut_transcribe_button);
        shortcutPlayButton = (Button) rootView.findViewById(R.id.shortcut_play_button);
        finalCountdown = (ProgressBar) parentActivity.findViewById(R.id.final_countdown);
        startTime = (TextView) parentActivity.findViewById(R.id.start_time);
        // Unlike startTime just above, the end time is looked up under rootView.
        endTime = (TextView) rootView.findViewById(R.id.end_time);
        confirmRecordingTitle = (TextView) rootView.findViewById(R.id.confirm_recording_title);
        confirmDoneButton = (Button) rootView.findViewById(R.id.button_done);
        confirmDiscardButton = (Button) rootView.findViewById(R.id.button_discard);
    }
}

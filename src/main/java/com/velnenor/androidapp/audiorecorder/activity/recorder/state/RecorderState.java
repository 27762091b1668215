package com.velnenor.androidapp.audiorecorder.activity.recorder.state;

import android.content.Context;
import android.view.View;

import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderViewHolder;
import com.velnenor.androidapp.audiorecorder.activity.recorder.SnackbarController;
import com.velnenor.androidapp.audiorecorder.activity.recorder.view.RecorderUpdater;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

/**
 * This Interface represents all states that the recorder can have and all the
 * actions that compound to the state's interface.
 */
public interface RecorderState extends View.OnClickListener {

    /**
     * This method forces the state implementation to force a UI refresh.
     *
     * @param context            the current context
     * @param viewHolder         ViewHolder containing view references
     * @param lastRecorded       the last recorded details if any
     * @param updater            entity used to start update the volume meter
     * @param snackbarController entity used to control the snackbar
     */
    void updateUI(Context context, RecorderViewHolder viewHolder, Entry lastRecorded,
                  RecorderUpdater updater, SnackbarController snackbarController);
}

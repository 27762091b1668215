/*
 * Draws request progress for list rows by scaling each row's progress view horizontally between 0
 * and 1 and writing a percentage text into its info view. Rows register their entry with the
 * holder showing it; an Updater then calls onUiTick every 1000 ms between start and stop, and each
 * tick redraws every registered holder with a short animation from the provider manager's current
 * percentage. onDestroy stops the ticking and drops the map and activity, so nothing is drawn
 * afterwards.
 */
package com.velnenor.androidapp.audiorecorder.activity.recordings;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.model.TimelineEntry;
import com.velnenor.androidapp.audiorecorder.shared.handler.Updater;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Updates the progress views of entries with running requests.
 */
public class RequestProgressUpdater implements Updater.OnTickListener {

    private static final int DELAY = 1000;
    private static final int ANIMATION_TIME = 30;
    private static final int PIVOT_X = 0;
    private static final int IDLE_SCALE_X = 0;

    private Activity mContext;
    /**
     * Registered entries mapped to the holder that currently shows them; lookups use TimelineEntry
     * equality.
     */
    private Map<TimelineEntry, ListItemViewHolder> mMap;
    private Updater mUpdater;

    /**
     * Constructor for RequestProgressUpdater.
     *
     * @param context Current context
     */
    public RequestProgressUpdater(Activity context) {
        mUpdater = new Updater(this, DELAY);
        mContext = context;
        mMap = new HashMap<TimelineEntry, ListItemViewHolder>();
    }

    /**
     * The background tick is unused; all drawing happens on the UI tick.
     */
    @Override
    public void onTick() {
        //Do nothing
    }

    @Override
    public void onUiTick() {
        updateProgress();
    }

    public void start() {
        // Draws once right away so rows do not wait a full second for the first tick.
        updateProgress();
        // mUpdater is null after onDestroy, so starting and stopping the ticker become no-ops
        // then.
        if (mUpdater != null) {
            mUpdater.start();
        }
    }

    public void stop() {
        if (mUpdater != null) {
            mUpdater.stop();
        }
    }

    public void onDestroy() {
        if (mUpdater != null) {
            mUpdater.stop();
            mUpdater = null;
        }
        mMap.clear();
        mMap = null;
        mContext = null;
    }

    public void registerEntry(TimelineEntry timelineEntry,
            ListItemViewHolder listItemViewHolder) {
        // A newly seen entry is drawn immediately without animation; a re-registered one only
        // swaps its holder and is redrawn on the next tick.
        boolean isIdle = !mMap.containsKey(timelineEntry);
        // Removing before putting also replaces the stored key object, since put alone keeps the
        // old equal key.
        mMap.remove(timelineEntry);
        mMap.put(timelineEntry, listItemViewHolder);
        if (isIdle) {
            updateViewHolder(timelineEntry, listItemViewHolder, false);
        }
    }

    public void unregisterEntry(TimelineEntry timelineEntry) {
        ListItemViewHolder holder = mMap.get(timelineEntry);
        if (holder != null) {
            // Collapses the bar to zero width so the holder shows no progress once its entry is no
            // longer tracked.
            holder.progressView.setScaleX(IDLE_SCALE_X);
        }
        mMap.remove(timelineEntry);
    }

    private void updateProgress() {
        // A finishing or released activity stops the ticking instead of drawing.
        if (mContext == null || mContext.isFinishing() || mMap == null) {
            stop();
        } else {
            for (Map.Entry<TimelineEntry,
                    ListItemViewHolder> timelineEntry : mMap.entrySet()) {
                updateViewHolder(timelineEntry.getKey(), timelineEntry.getValue(), true);
            }
        }
    }

    private void updateViewHolder(TimelineEntry timelineEntry,
            ListItemViewHolder listItemViewHolder, boolean animate) {
        float elapsedTime = 0f;
        boolean isInvalidState = !isValidState(timelineEntry);
        if (isInvalidState) {
            elapsedTime = IDLE_SCALE_X;
            listItemViewHolder.progressView.setScaleX(elapsedTime);
            return;
        }

        int percentage =
                AuReApp.getProviderManager().getRequestProgress(timelineEntry.getRequestId());

        // For example 45 gives scale 0.45 and a summary text built from "45"; any value above 100
        // collapses the bar to 0 instead.
        if (percentage <= 100) {
            elapsedTime = percentage / 100f;
            float pastTime = listItemViewHolder.progressView.getScaleX();
            String info =
                    AuReApp.getResourceManager().getString(R.string.AURE_SUMMARY_RECORDER_PROGRESS,
                    String.valueOf(percentage));
            listItemViewHolder.info.setText(info);
            // Pivot 0 makes the bar grow from its left edge rather than its centre.
            listItemViewHolder.progressView.setPivotX(PIVOT_X);
            if (animate) {
                // Animates from the scale currently shown to the new one over 30 ms, well inside
                // the 1000 ms tick.
                ObjectAnimator anim = ObjectAnimator.ofFloat(listItemViewHolder.progressView,
                        View.SCALE_X, pastTime, elapsedTime);
                anim.setDuration(ANIMATION_TIME);
                anim.start();
            } else {
                listItemViewHolder.progressView.setScaleX(elapsedTime);
            }
        } else {
            elapsedTime = IDLE_SCALE_X;
            listItemViewHolder.progressView.setScaleX(elapsedTime);
        }
    }

    private boolean isValidState(TimelineEntry timelineEntry) {
        boolean validState =
                false;
        OperationStatus status = timelineEntry.getOperationStatus();
        // Only statuses other than null, IDLE and TRANSCRIPT count as a running request with
        // progress to show.
        validState = (status != null) && (status != OperationStatus.IDLE)
                && (status != OperationStatus.TRANSCRIPT);
        return validState;
    }
}

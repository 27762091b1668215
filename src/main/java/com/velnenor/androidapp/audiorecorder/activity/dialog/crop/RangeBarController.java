/*
 * Maps the two thumbs of a range bar onto a crop range of an entry, in whole seconds. Thumb
 * indices become a start offset and a number of seconds trimmed from the end. Each change updates
 * the duration label, stops playback if the range moved, and notifies the listener. The values
 * live in mStart and mEnd, which are both 0 until the first index change.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.crop;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.text.TimerFormatter;

public class RangeBarController implements RangeBar.OnRangeBarChangeListener {

    public interface OnIndexChangedListener {
        public void onIndexChanged(final int leftThumbIndex, final int rightThumbIndex);
    }

    private static final int MIN_TICK_COUNT = 2;
    /**
     * 61 ticks give 60 intervals, so longer entries are spread over them; a 120 s entry gets 2 s
     * per tick.
     */
    private static final int MAX_RANGE_BAR_TICK_COUNT = 61;

    /**
     * The start index of the start dot for the range bar
     */
    private static final int INITIAL_LEFT_RANGE_BAR_INDEX = 0;
    /**
     * The start index of the end dot for the range bar
     */
    private static final int INITIAL_RIGHT_RANGE_BAR_INDEX = MAX_RANGE_BAR_TICK_COUNT - 1;

    private final Entry mEntry;
    private int mStart;
    /**
     * Seconds cut from the end of the entry, not an absolute position; 0 means the end is kept.
     */
    private int mEnd;

    private Context mContext;
    private OnIndexChangedListener mListener;
    private CropController.ViewHolder mHolder;

    public RangeBarController(final Context context, final CropController.ViewHolder holder, final Entry track, final OnIndexChangedListener listener) {
        super();
        mContext = context;
        mHolder = holder;
        mEntry = track;
        mListener = listener;
        setupRangeBar(mHolder.rangeBar);
    }


    private void setupRangeBar(final RangeBar rangeBar) {
        rangeBar.setOnRangeBarChangeListener(this);

        // one tick per second of the entry, capped at MAX_RANGE_BAR_TICK_COUNT
        rangeBar.setTickCount(getTickCount());

        rangeBar.setThumbIndices(INITIAL_LEFT_RANGE_BAR_INDEX, getTickCount() - 1);
        rangeBar.setTickHeight(0);
        rangeBar.setThumbRadius(-1);
        rangeBar.setConnectingLineWeight(5);

        Resources res = mContext.getResources();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        // 4 dp converted to pixels for this display, used as the bar thickness.
        float rangeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);

        rangeBar.setBarWeight(rangeSize);
        rangeBar.setBarColor(res.getColor(R.color.crop_range_bar_selected_color));
        rangeBar.setConnectingLineColor(res.getColor(R.color.crop_range_bar_default_color));
    }


    private int getTickCount() {
        int tickCount = MIN_TICK_COUNT;
        if (mEntry != null) {
            // Ticks count seconds including both ends, hence +1: a 10 s entry gets 11 ticks (0 to
            // 10), while a 0 s entry falls below MIN_TICK_COUNT and keeps 2.
            int durationInSeconds = mEntry.getDurationInSeconds() + 1;
            if (durationInSeconds > MAX_RANGE_BAR_TICK_COUNT) {
                tickCount = MAX_RANGE_BAR_TICK_COUNT;
            } else if (durationInSeconds >= MIN_TICK_COUNT) {
                tickCount = durationInSeconds;
            }
        }
        return tickCount;
    }

    private void updateCropControls(final int start, final int end) {
        String startTime = getTimeString(start);
        // The label shows the end as a position, which is the duration minus the trimmed seconds.
        String endTime = getTimeString(mEntry.getDurationInSeconds() - end);

        TextView durationText = mHolder.currentDurationTimeText;

        durationText.setText(mContext.getString(
                R.string.AURE_TEXT_CURRENT_DURATION_TIME, startTime, endTime));

    }


    /**
     * Redraws the label from the stored mStart and mEnd; CropController.clearTime calls it on each
     * player data update.
     */
    public void updateCropControls() {
        String startTime = getTimeString(mStart);
        String endTime = getTimeString(mEntry.getDurationInSeconds() - mEnd);

        TextView durationText = mHolder.currentDurationTimeText;

        durationText.setText(mContext.getString(
                R.string.AURE_TEXT_CURRENT_DURATION_TIME, startTime, endTime));
    }

    private String getTimeString(final int seconds) {
        return TimerFormatter.formatInterval(seconds * 1000L);
    }


    /**
     * Gets the time (in seconds) of the leftThumbIndex:th tick on the range bar.
     * The first tick has index 0.
     *
     */
    public int getStartTime() {
        return mStart;
    }

    /**
     * Gets the number of seconds cut from the end of the entry, as set by the
     * rightThumbIndex:th tick on the range bar.
     *
     */
    public int getEndTime() {
        return mEnd;
    }

    @Override
    public void onIndexChangeListener(final RangeBar rangeBar, final int leftThumbIndex, final int rightThumbIndex) {
        int duration = mEntry.getDurationInSeconds();
        // Seconds per tick interval, kept as a float so short spans are not truncated; with 61
        // ticks and 120 s it is 2.0.
        float timeInterval = duration / (getTickCount() - 1f);

        int start;
        if (leftThumbIndex == INITIAL_LEFT_RANGE_BAR_INDEX) {
            start = INITIAL_LEFT_RANGE_BAR_INDEX;
        } else {
            // Rounded up: left index 5 of a 120 s entry gives 10, and for a 90 s entry (1.5 s per
            // tick) index 3 gives ceil(4.5) = 5.
            start = (int) Math.ceil(leftThumbIndex * timeInterval);
        }

        int end;
        if (rightThumbIndex == INITIAL_RIGHT_RANGE_BAR_INDEX) {
            // The last index of a full 61-tick bar means nothing is trimmed, so end is 0.
            end = INITIAL_LEFT_RANGE_BAR_INDEX;
        } else {
            // Example: for a 120 s entry, right index 50 gives 120 - 100 = 20 seconds trimmed.
            end = duration - (int) Math.ceil(rightThumbIndex * timeInterval);
        }

        // Playback is stopped only when a bound actually changed, so a repeated callback with the
        // same seconds leaves it running.
        if (mStart != start || mEnd != end) {
            AuReApp.getMediaPlayerAPI().stop();
        }

        mStart = start;
        mEnd = end;
        updateCropControls(mStart, mEnd);
        mListener.onIndexChanged(leftThumbIndex, rightThumbIndex);
    }

    public void onDestroy() {
        mContext = null;
        mHolder = null;
        mListener = null;
    }
}

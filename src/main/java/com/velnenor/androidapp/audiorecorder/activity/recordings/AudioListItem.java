package com.velnenor.androidapp.audiorecorder.activity.recordings;

import android.content.Context;
import android.view.View;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.recordings.state.ItemStateFactory;
import com.velnenor.androidapp.audiorecorder.activity.recordings.state.ListItemState;
import com.velnenor.androidapp.audiorecorder.activity.resources.AudioFormatResource;
import com.velnenor.androidapp.audiorecorder.activity.resources.ProviderTypeResource;
import com.velnenor.androidapp.audiorecorder.model.TimelineEntry;
import com.velnenor.androidapp.audiorecorder.text.TimerFormatter;
import com.velnenor.androidapp.common.activity.adapter.ItemAdapter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * ItemAdapter used to fill the list items
 * for audio Entries
 */
public class AudioListItem implements ItemAdapter<TimelineEntry> {

    private final DateFormat mDateFormat;

    private final Calendar mCalendar = new GregorianCalendar();

    private final StringBuilder mDescriptionBuilder;

    private ListItemViewHolder mViewHolder;

    private final OnRecordingOptionClickedListener mListener;

    private TimelineEntry mEntry;

    private RequestProgressUpdater mProgressTick;

    /**
     * Constructor for an audio entry item
     * @param viewHolder container for audio entry item views
     * @param format format used for displaying the date
     * @param listener listener called when an action is performed on an entry
     */
    public AudioListItem(ListItemViewHolder viewHolder, DateFormat format,
            OnRecordingOptionClickedListener listener, RequestProgressUpdater progressTick) {
        mViewHolder = viewHolder;
        mDescriptionBuilder = new StringBuilder();
        mDateFormat = format;
        mListener = listener;
        mProgressTick = progressTick;
        // Set click listeners for the list item's options button, retry and cancel button
        mViewHolder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null && mEntry != null) {
                    mListener.onOptionsClicked(mEntry);
                }
            }
        });
        mViewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null && mEntry != null) {
                    mListener.onCancelClicked(mEntry);
                }
            }
        });
        mViewHolder.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null && mEntry != null) {
                    mListener.onRetryClicked(mEntry);
                }
            }
        });
    }

    @Override
    public void update(Context context, TimelineEntry entry) {
        // An entry without a format is skipped, because updateTypeIcon needs the format to pick an
        // icon; the row then keeps its previous content.
        if (entry == null || entry.getFormat() == null) {
            return;
        }
        // Before binding a different entry, the old one is unregistered from progress updates, so
        // a recycled row does not keep receiving the previous entry's progress.
        if (mEntry != null && !mEntry.equals(entry)) {
            mProgressTick.unregisterEntry(mEntry);
        }
        mProgressTick.registerEntry(entry, mViewHolder);
        mEntry = entry;
        updateFileName(entry);
        updateStorageIcon(entry);
        updateFileInfo(entry);
        updateTypeIcon(entry);
    }

    /**
     * Method fills the audio item view with the content of the given TimelineEntry within the
     * multiple selection state
     *
     * @param context the current Application Context
     * @param entry the TimelineEntry with the item content
     */
    public void update(Context context, TimelineEntry entry, boolean multipleSelection) {
        update(context, entry);
        ListItemState state = ItemStateFactory.create(multipleSelection, entry);
        // The entry is registered again after the plain update(); this one is done
        // unconditionally.
        mProgressTick.registerEntry(entry, mViewHolder);
        state.updateUI(mViewHolder);
    }

    private void updateFileName(TimelineEntry entry) {
        mViewHolder.filename.setText(entry.getSimpleName());
    }

    private void updateFileInfo(TimelineEntry entry) {
        // The duration arrives in seconds and the formatter takes milliseconds.
        String duration = TimerFormatter.formatInterval(entry.getDurationInSeconds() * 1000);

        // The shared calendar and builder are reused for every bind to avoid allocations, so this
        // method depends on being called from one thread only.
        mCalendar.clear();
        mCalendar.setTimeInMillis(entry.getTimestamp());
        mDescriptionBuilder.setLength(0);
        mDescriptionBuilder.append(mDateFormat.format(mCalendar.getTime()));
        String date = mDescriptionBuilder.toString();

        String info
                = AuReApp.getResourceManager().getString(R.string.AURE_SUMMARY_RECORDER_PROPERTIES, duration, date);
        mViewHolder.info.setText(info);
    }

    private void updateTypeIcon(TimelineEntry entry) {
        int iconResId = AudioFormatResource.fromAudioFormat(entry.getFormat()).getListIconResourceId();
        mViewHolder.typeIcon.setImageResource(iconResId);
    }

    private void updateStorageIcon(TimelineEntry entry) {
        ProviderTypeResource provider = ProviderTypeResource.fromProviderType(entry.getProviderType());
        mViewHolder.storageIcon.setImageResource(provider.getSmallDrawable());
    }

    @Override
    public void release() {
        // No active resource to release. Is needed to comply with ItemAdapter interface
    }

    /**
     * Interface used to handle the options clicks for entries
     * (options overflow, cancel asynchronous operation, retry asynchronous operation)
     */
    public interface OnRecordingOptionClickedListener {

        void onOptionsClicked(TimelineEntry entry);

        void onCancelClicked(TimelineEntry entry);

        void onRetryClicked(TimelineEntry entry);
    }
}

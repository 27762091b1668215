/*
 * Binds timeline entries loaded from a cursor to the recordings ListView, building a header row or
 * an audio row for each entry and switching between a progress spinner, the list and an empty view
 * as loading starts and ends. The loader lifecycle also starts and stops one
 * RequestProgressUpdater, which every audio row shares to draw request progress. Clicks play an
 * entry, long presses enter multi-selection, and row buttons open option, cancel or retry actions;
 * clicks, long presses and row enabling depend on the recorder status read from the global model.
 * Each row's checked state follows either the playing entry or the selection model, and onDestroy
 * must be the last call.
 */
package com.velnenor.androidapp.audiorecorder.activity.recordings;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.CancelProcessDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.fileoption.RecordingOptionsDialog;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.ApplicationScreen;
import com.velnenor.androidapp.audiorecorder.model.AuReModel;
import com.velnenor.androidapp.audiorecorder.model.TimelineEntry;
import com.velnenor.androidapp.audiorecorder.model.memory.PlayerInfo;
import com.velnenor.androidapp.audiorecorder.model.memory.PlayerModel;
import com.velnenor.androidapp.audiorecorder.model.resource.PlayerType;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.memory.RecorderInfo;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.common.activity.adapter.ItemAdapter;
import com.velnenor.androidapp.common.activity.adapter.SupportDataListAdapter;

import java.text.DateFormat;
import java.util.Locale;

/**
 * Adapter for the recordings list.
 */
public class RecordingsListAdapter extends SupportDataListAdapter<TimelineEntry>
    implements AudioListItem.OnRecordingOptionClickedListener, AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener {
    /**
     * Reported by getViewTypeCount for the header and audio row layouts.
     */
    private static final int NUM_OF_VIEW_TYPES = 2;

    private FragmentManager mFragmentManager;
    private MultipleSelection mSelection;
    private ListView mList;
    private View mEmptyView;
    private ProgressBar mProgressBar;
    /**
     * Short date and short time in the default locale, built once and shared by every audio row.
     */
    private final DateFormat mDateFormat;
    private RequestProgressUpdater mUpdater;

    /**
     * Constructor of adapter.
     * @param context Current context
     * @param list The content view of the current activity
     */
    public RecordingsListAdapter(FragmentActivity context, View list) {
        // Hands the activity's loader manager to the base class, which drives onCreateLoader and
        // onLoadFinished.
        super(context, context.getSupportLoaderManager());

        mFragmentManager = context.getSupportFragmentManager();

        mDateFormat =
            DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());

        mList = (ListView)list.findViewById(R.id.recordings_list);
        mProgressBar = (ProgressBar)list.findViewById(R.id.progress);
        mEmptyView = list.findViewById(android.R.id.empty);

        mList.setOnItemLongClickListener(this);
        mList.setOnItemClickListener(this);
        // Registering the adapter here means constructing it is enough to attach it to the list.
        mList.setAdapter(this);

        // Until the first load finishes only the spinner shows; onLoadFinished reveals the list
        // and decides on the empty view.
        mList.setVisibility(View.INVISIBLE);
        mEmptyView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);

        mUpdater = new RequestProgressUpdater(context);
        mSelection = new MultipleSelection(context, mList);
    }

    /**
     * True while the recorder status is anything other than STOPPED; row enabling, multi-selection
     * and playback are blocked in that case.
     */
    private boolean isRecording() {
        return AuReApp.getModel().getRecorderModel().getRecorderInfo()
            .getStatus() != RecorderStatus.STOPPED;
    }

    @Override
    public void initLoader() {
        // The updater ticks only while a loader exists, so progress polling stops with
        // destroyLoader.
        super.initLoader();
        mUpdater.start();
    }

    @Override
    public void destroyLoader() {
        super.destroyLoader();
        mUpdater.stop();
    }

    @Override
    protected TimelineEntry fromCursor(Cursor cursor) {
        return AuReApp.getModel().getTimelineModel().fromCursor(cursor);
    }

    @Override
    protected View newView(Context context, LayoutInflater inflater, int type) {
        // -1 is the header view type
        if (type == -1) {
            return inflater.inflate(R.layout.item_recordings_header, null);
        } else {
            return inflater.inflate(R.layout.item_recordings_list, null);
        }
    }

    @Override
    protected ItemAdapter<TimelineEntry> newItemAdapter(Context context, View view, int type) {
        // Type -1 rows get a header binder; every other type is treated as an audio row, whose
        // binder gets this adapter as listener for its option, cancel and retry buttons plus the
        // shared progress updater.
        if (type == -1) {
            return new HeaderListItem(view);
        } else {
            return new AudioListItem(new ListItemViewHolder(view),
                mDateFormat, this, mUpdater);
        }
    }

    @Override
    protected Loader<Cursor> onCreateLoader(Context context) {
        // Each new loader puts the screen back into its loading state with the spinner showing.
        setLoading(true);
        return new AudioListLoader(context);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);

        // setLoading(false) always hides the empty view, so the empty-view decision must come
        // after it; for example a cursor with 0 rows leaves the list visible with the empty view
        // shown.
        setLoading(false);
        int visibility = (cursor == null || cursor.getCount() <= 0) ?
            View.VISIBLE : View.INVISIBLE;
        mEmptyView.setVisibility(visibility);
    }

    /**
     * Shows either the spinner or the list and always hides the empty view, leaving that choice to
     * onLoadFinished.
     */
    private void setLoading(boolean loading) {
        int progressBar = loading ? View.VISIBLE : View.INVISIBLE;
        int listVisibility = loading ? View.INVISIBLE : View.VISIBLE;
        mProgressBar.setVisibility(progressBar);
        mList.setVisibility(listVisibility);
        mEmptyView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is enabled only if its entry exists, is an audio entry, has no running operation
        // (status null or IDLE) and the recorder is stopped; a header row or an entry with a
        // running request yields false.
        TimelineEntry timelineEntry = getItem(position);
        boolean isEnabled = false;
        if (timelineEntry != null) {
            OperationStatus operationStatus = timelineEntry.getOperationStatus();
            // 1 is the audio entry type
            isEnabled = (timelineEntry.getType() == 1) &&
                (operationStatus == null || operationStatus == OperationStatus.IDLE);
            isEnabled = isEnabled && !isRecording();
        }
        return isEnabled;
    }

    @Override
    public void onOptionsClicked(TimelineEntry timelineEntry) {
        RecordingOptionsDialog.show(mFragmentManager, timelineEntry);
    }

    @Override
    public void onCancelClicked(TimelineEntry timelineEntry) {
        // Entries whose operation cannot be cancelled ignore the cancel button instead of showing
        // the dialog.
        if (timelineEntry.getOperationType().isCancelable()) {
            CancelProcessDialog.show(mFragmentManager, timelineEntry);
        }
    }

    @Override
    public void onRetryClicked(TimelineEntry timelineEntry) {
        // Retry goes straight to the provider manager without a confirmation dialog.
        AuReApp.getProviderManager().retry(timelineEntry);
    }

    @Override
    protected int getItemViewType(TimelineEntry data) {
        // The entry type doubles as the row view type, so -1 selects header rows and other types
        // audio rows in newView and newItemAdapter.
        return data.getType();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isHandlingLongPress = false;
        // While recording the long press is not consumed (false) and the choice mode stays as it
        // is; otherwise returning true keeps the press from also acting as a click.
        if (!isRecording()) {
            isHandlingLongPress = true;
            // Switching to modal multiple choice and flagging the selection model is what makes
            // update mark rows from the selection instead of from the player.
            mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
            AuReApp.getModel().getSelectionModel().setMultipleSelection(true);
            mList.setItemChecked(position, true);
        }
        return isHandlingLongPress;
    }

    @Override
    protected void update(Context context, ItemAdapter<TimelineEntry> view, int position, TimelineEntry data) {
        // Header rows use the base binding; audio rows also get an enabled flag and the list's
        // checked state.
        if (data.getType() == -1) {
            super.update(context, view, position, data);
        } else {
            AuReModel model = AuReApp.getModel();
            AudioListItem item = (AudioListItem) view;
            boolean isEnabled = false;
            boolean isMarked = false;
            boolean isMultipleSelectionMode =
                    model.getSelectionModel().isMultipleSelection();
            // Outside multi-selection the list is reset to single choice, the only checked row is
            // the entry playing in the MAIN player, and rows are bound with isEnabled false.
            if (!isMultipleSelectionMode) {
                mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                PlayerModel playerModel = model.getPlayerModel();
                PlayerInfo playerInfo = playerModel.getPlayerInfo();
                isMarked = playerModel.isPlayingEntry(data)
                        && playerInfo.getPlayerType() == PlayerType.MAIN;
            } else {
                // In multi-selection a row is checked if the selection model holds its entry, and
                // enabled per isEnabled(position).
                isMarked = model.getSelectionModel().containsEntry(data);
                isEnabled = isMultipleSelectionMode && isEnabled(position);
            }
            item.update(context, data, isEnabled);
            // Checked state is set on the list after binding, since the ListView keeps it rather
            // than the row.
            mList.setItemChecked(position, isMarked);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Entry data = getItem(position);
        RecorderInfo recorderInfo = AuReApp.getModel().getRecorderModel().getRecorderInfo();
        // Playback starts only for an existing item while the recorder is STOPPED, and the
        // analytics event is sent before the play request.
        if (data != null && recorderInfo.getStatus() == RecorderStatus.STOPPED) {
            AuReApp.getAnalyticsManager().sendPlayerStart(ApplicationScreen.RECORDINGS);
            AuReApp.getMediaPlayerAPI().play(data);
        }
    }

    /**
     * Call when fragment is destroyed.
     */
    public void onDestroy() {
        // destroyLoader also stops the updater; once the fields are nulled, no method that touches
        // the list, views or dialogs may run.
        destroyLoader();
        mSelection.onDestroy();
        mUpdater.onDestroy();
        mList = null;
        mSelection = null;
        mFragmentManager = null;
        mUpdater = null;
        mProgressBar = null;
        mEmptyView = null;
    }

    @Override
    public int getViewTypeCount() {
        return NUM_OF_VIEW_TYPES;
    }
}

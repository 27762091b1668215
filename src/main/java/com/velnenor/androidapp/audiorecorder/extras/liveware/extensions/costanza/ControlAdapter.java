/*
 * Turns recorder, player and pending-operation data from a loader into control states on the watch
 * and keeps the time shown on the watch up to date. Each loader result reaches update(), which
 * picks a ControlState. onStateChange then finishes the old AudioRecorderState and installs a
 * matching new one on the extension. States can also request a transition through onNextState. Two
 * updaters push formatted times into the current state: TimeUpdater shows the recorder's elapsed
 * time and PlayerUpdater shows the player's position. MyLoader builds each RecorderDetails from
 * the app model and reloads whenever any of four model URIs changes.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene.RecorderDetails;
import com.velnenor.androidapp.audiorecorder.shared.handler.Updater;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.common.activity.adapter.DataAdapter;
import com.velnenor.androidapp.common.activity.loader.DataLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Control adapter which will advise the extension about state and time
 * changes.
 */
public class ControlAdapter extends DataAdapter<RecorderDetails> implements IStateListener {

    private final ControlExtensionCostanza mControl;
    private final Context mContext;
    /**
     * Entry the recorder last reported. Kept so a new recording can be told apart from a repeat of
     * the same data, and used for playback when the state becomes PLAYING. Cleared on each change
     * to STOPPED.
     */
    private Entry mEntry;
    /**
     * Last entry in the entry model, updated only when the loader supplies a non-null entry that
     * differs from the stored one.
     */
    private Entry mSelectedEntry;

    /**
     * Shared by both tick listeners. Its own calendar is cleared and reused to turn a count of
     * seconds into a clock string.
     */
    public final DateFormat mDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    private TimeUpdater mTimeUpdater = null;
    private PlayerUpdater mPlayerUpdater = null;

    /**
     * Last state chosen. onStateChange compares against it so repeated loader results with the
     * same outcome do not rebuild the state object.
     */
    private ControlState mState = ControlState.IDLE;

    /**
     * Possible states for the control.
     */
    public enum ControlState {
        IDLE,
        PAUSED,
        RECORDING,
        STOPPING,
        BLOCKED,
        INSUFFICIENT_SPACE,
        PLAYING,
        STOPPED
    }

    /**
     * @param context The context.
     * @param loaderManager The loader manager.
     * @param control The control.
     */
    public ControlAdapter(Context context, LoaderManager loaderManager, ControlExtensionCostanza control) {
        super(context, loaderManager);
        mTimeUpdater = new TimeUpdater();
        mPlayerUpdater = new PlayerUpdater();
        mControl = control;
        mContext = context;
    }

    @Override
    protected void update(Context context, RecorderDetails data) {
        // isNew is true only when the recorder reports a different non-null entry than last time.
        // It later stops the playback state from being given an entry on the same pass that entry
        // first appears.
        boolean isNew = false;
        if (data.entry != null && (!data.entry.equals(mEntry))) {
            isNew = true;
            mEntry = data.entry;
        }
        if (data.selectedEntry != null && !data.selectedEntry.equals(mSelectedEntry)) {
            mSelectedEntry = data.selectedEntry;
        }

        // Checks run in priority order: any pending operation except SAVE_FILE and LOW_SPACE wins,
        // then stopped, low space, finalizing, recording, paused, initializing.
        if (data.operation != null && data.operation.getOperationType() != OperationType.SAVE_FILE
                && !isCurrentOperationLowSpace(data)) {
            onStateChange(context, ControlState.STOPPED);
        } else if (data.recorderInfo.getStatus() == RecorderStatus.STOPPED) {
            // A stop that comes after recording, pausing or blocking, where the recorder's entry
            // is also the model's last entry, opens playback of it. For example, the state goes
            // RECORDING, then the status becomes STOPPED with entry E and last entry E, so the
            // state becomes PLAYING. A stop from STOPPED or IDLE stays stopped.
            if (mEntry != null && mEntry.equals(mSelectedEntry) && mState != ControlState.STOPPED && mState != ControlState.IDLE) {
                onStateChange(context, ControlState.PLAYING);
            } else {
                if (mState != ControlState.BLOCKED) {
                    onStateChange(context, ControlState.STOPPED);
                }
            }
        } else if (isCurrentOperationLowSpace(data) && data.operation.getMessage() == OperationMessage.NO_LEFT_SPACE) {
            onStateChange(context, ControlState.INSUFFICIENT_SPACE);
        } else if (data.recorderInfo.getStatus() == RecorderStatus.FINALIZING) {
            // Like a stop, finalizing does not leave BLOCKED, so the recording the watch stopped
            // can still open playback once it is saved.
            if (mState != ControlState.BLOCKED) {
                onStateChange(context, ControlState.STOPPED);
            }
        } else if (data.recorderInfo.getStatus() == RecorderStatus.RECORDING) {
            onStateChange(context, ControlState.RECORDING);
        } else if (data.recorderInfo.getStatus() == RecorderStatus.PAUSED) {
            onStateChange(context, ControlState.PAUSED);
        } else if (data.recorderInfo.getStatus() == RecorderStatus.INITIALIZING) {
            onStateChange(context, ControlState.BLOCKED);
        } else {
            onStateChange(context, ControlState.STOPPED);
        }

        // After any transition, the playback state, if installed, gets the player status on every
        // load.
        AudioRecorderState currentState = mControl.getState();
        if (currentState instanceof AudioRecorderPlaybackState) {
            AudioRecorderPlaybackState playbackState = (AudioRecorderPlaybackState) currentState;
            playbackState.setAudioPlayerStatus(data.playerInfo.getStatus());

            // The entry is handed over only when the last entry matches the recorder's current
            // entry and that entry was already known.
            if (!isNew && data.selectedEntry != null && data.selectedEntry.equals(mEntry)) {
                playbackState.setEntry(data.selectedEntry);
            }
        }
    }

    /**
     * Either update() or a state object through onNextState calls this. The equality check makes
     * repeated calls with the same state do nothing.
     */
    private void onStateChange(Context context, ControlState newState) {

        if (mState == newState) {
            return;
        }

        mState = newState;
        AudioRecorderState state = mControl.getState();

        if (state != null) {
            // The outgoing state is finished before the new one replaces it on the extension.
            state.finish();
        }

        switch (mState) {
            case STOPPED:
                // Forgets the recorder entry, so a later stop cannot reopen playback until the
                // recorder reports an entry again.
                mEntry = null;
                mControl.setState(new AudioRecorderStopState(context, this, mTimeUpdater));
                break;
            case PAUSED:
                mControl.setState(new AudioRecorderPauseState(context, this, mTimeUpdater));
                break;
            case BLOCKED:
                mControl.setState(new AudioRecorderBlockedState(context, this, mTimeUpdater));
                break;
            case INSUFFICIENT_SPACE:
                mControl.setState(new AudioRecorderErrorState(context, this));
                break;
            case RECORDING:
                mControl.setState(new AudioRecorderRecState(context, this, mTimeUpdater));
                break;
            case PLAYING:
                mControl.setState(new AudioRecorderPlaybackState(context, this, mEntry, mPlayerUpdater));
                break;
            // IDLE falls here and installs no new state object.
            default: break;
        }
    }

    @Override
    public void destroyLoader() {
        // Both updaters are stopped with the loader, so no further ticks redraw the watch after
        // the extension stops.
        super.destroyLoader();
        if (mPlayerUpdater != null) {
            mPlayerUpdater.stop();
        }
        if (mTimeUpdater != null) {
            mTimeUpdater.stop();
        }
    }

    @Override
    public void onUpdateLayoutRequest(Bitmap bitmap) {
        mControl.showBitmap(bitmap);
    }

    @Override
    public void onNextState(ControlState state) {
        // Uses the context given at construction, because states call this without passing one.
        onStateChange(mContext, state);
    }

    /**
     * Checks whether the recorder is currently on low space.
     *
     * @param data The recorder details required for making the decision
     * @return true if the recorder is in the low space state, false otherwise
     */
    private boolean isCurrentOperationLowSpace(RecorderDetails data) {
        return data.operation != null && data.operation.getOperationType() == OperationType.LOW_SPACE;
    }

    private class TimeUpdaterListener implements Updater.OnTickListener {

        @Override
        public void onTick() {
            // Renames whichever thread runs the tick, so it can be identified in thread dumps.
            Thread.currentThread().setName(this.getClass().getName());
            int secondsElapsed = AuReApp.getAudioRecorderAPI().getElapsedTime();

            // cal.clear() resets the fields, so setting SECOND alone gives a time-of-day offset.
            // For example, 75 seconds rolls into the minutes and formats as 00:01:15. Counts of 24
            // hours or more wrap, because only HH:mm:ss is shown.
            Calendar cal = mDateFormat.getCalendar();
            cal.clear();
            cal.set(Calendar.SECOND, secondsElapsed);
            String time = mDateFormat.format(cal.getTime());

            AudioRecorderState state = mControl.getState();
            // The playback state is skipped here because PlayerUpdater supplies its time.
            if (state != null && !(state instanceof AudioRecorderPlaybackState)) {
                state.setRecordingTime(time);
                state.updateLayout();
            }
        }

        @Override
        public void onUiTick() {
            // ignore.
        }
    }

    private class TimeUpdater extends Updater {

        private static final long DELAY = 500;

        public TimeUpdater() {
            super(new TimeUpdaterListener(), DELAY);
        }
    }

    private class PlayerUpdaterListener implements Updater.OnTickListener {

        @Override
        public void onTick() {
            Thread.currentThread().setName(this.getClass().getName());
            /* milliseconds */
            int playerSecondPosition = AuReApp.getMediaPlayerAPI().getCurrentPosition() / 1000;

            Calendar cal = mDateFormat.getCalendar();
            cal.clear();
            cal.set(Calendar.SECOND, playerSecondPosition);
            String time = mDateFormat.format(cal.getTime());

            AudioRecorderState state = mControl.getState();
            // Unlike the time listener, this pushes into whatever state is current, not only
            // playback.
            if (state != null) {
                state.setRecordingTime(time);
                state.updateLayout();
            }
        }

        @Override
        public void onUiTick() {
            // ignore.
        }
    }

    private class PlayerUpdater extends Updater {

        /**
         * Passed to Updater as its delay, in milliseconds.
         */
        private static final long DELAY = 500;

        public PlayerUpdater() {
            super(new PlayerUpdaterListener(), DELAY);
        }
    }

    @Override
    protected DataLoader<RecorderDetails> onCreateLoader(Context context) {
        return new MyLoader(context);
    }

    /**
     * The loader for the recorder model.
     */
    public static class MyLoader extends DataLoader<RecorderDetails> {

        public MyLoader(Context context) {
            super(context);
        }

        @Override
        public void release(RecorderDetails data) {
            // nothing to release here..
        }

        @Override
        protected void registerContentObserver(RecorderDetails data, ContentObserver contentObserver) {
            Context appContext = this.getContext().getApplicationContext();
            ContentResolver resolver = appContext.getContentResolver();
            // The one observer is registered on the recorder, entry, player and operation URIs, so
            // a change to any of them triggers a reload. The false argument means changes to
            // descendant URIs are not reported.
            resolver.registerContentObserver(AuReApp.getModel().getRecorderModel().getUri(), false, contentObserver);
            resolver.registerContentObserver(AuReApp.getModel().getEntryModel().getUri(), false, contentObserver);
            resolver.registerContentObserver(AuReApp.getModel().getPlayerModel().getUri(), false, contentObserver);
            resolver.registerContentObserver(AuReApp.getModel().getOperationModel().getUri(), false, contentObserver);
        }

        @Override
        protected RecorderDetails loadData() {
            RecorderDetails data = new RecorderDetails();
            data.recorderInfo = AuReApp.getModel().getRecorderModel().getRecorderInfo();
            data.playerInfo = AuReApp.getModel().getPlayerModel().getPlayerInfo();
            data.entry = data.recorderInfo.getEntry();

            // An idle DELETE_FILE operation takes priority over everything else and skips the
            // per-entry search below.
            Cursor operations = AuReApp.getModel().getOperationModel().getOperations(OperationType.DELETE_FILE, OperationStatus.IDLE);
            if (operations != null) {
                try {
                    if (operations.moveToFirst()) {
                        data.operation = AuReApp.getModel().getOperationModel().fromCursor(operations);
                    }
                } finally {
                    if (operations != null) {
                        operations.close();
                    }
                }
            }
            Entry selectedEntry = AuReApp.getModel().getEntryModel().getLastEntry();

            // Otherwise the last entry's own operations are scanned. Each row replaces the
            // previous pick until a DELETE_FILE row is taken, so the result is the first
            // DELETE_FILE row, or else the last row. For example, rows SAVE_FILE, DELETE_FILE,
            // LOW_SPACE give DELETE_FILE.
            if (data.operation == null && selectedEntry != null && selectedEntry.getUri() != null) {
                operations = AuReApp.getModel().getOperationModel()
                        .getOperations(selectedEntry.getUri());
                try {
                    while (operations != null && operations.moveToNext()) {
                        if (data.operation == null || data.operation.getOperationType() != OperationType.DELETE_FILE) {
                            data.operation = AuReApp.getModel().getOperationModel()
                                    .fromCursor(operations);
                        }
                    }
                } finally {
                    if (operations != null) {
                        operations.close();
                    }
                }
            }
            data.selectedEntry = selectedEntry;

            return data;
        }
    }
}

/*
 * Runs a small recording screen for another app. onCreate reads the caller's byte limit and builds
 * a PickerAdapter over the content view; a recorder loader feeds it while the activity is started.
 * Clicks on the record, stop, pause and resume buttons go to the current recorder state built by
 * StateFactory. The record, discard and done actions arrive as event bus events, which this
 * activity turns into a permission-checked StartRecord command or an activity result. The adapter
 * tracks the name of the recording it started, so only that saved entry is offered back, and the
 * name survives configuration changes through the saved state.
 */
package com.velnenor.androidapp.audiorecorder.activity.picker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.AureActivity;
import com.velnenor.androidapp.audiorecorder.activity.picker.event.OnPickFileEvent;
import com.velnenor.androidapp.audiorecorder.activity.picker.event.PickerEvent;
import com.velnenor.androidapp.audiorecorder.activity.picker.recorder.state.StateFactory;
import com.velnenor.androidapp.audiorecorder.activity.picker.state.PickerState;
import com.velnenor.androidapp.audiorecorder.activity.picker.state.PickerStateFactory;
import com.velnenor.androidapp.audiorecorder.activity.picker.view.PickerUpdater;
import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderData;
import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderLoader;
import com.velnenor.androidapp.audiorecorder.activity.recorder.RecorderViewHolder;
import com.velnenor.androidapp.audiorecorder.activity.recorder.SnackbarController;
import com.velnenor.androidapp.audiorecorder.activity.recorder.state.RecorderState;
import com.velnenor.androidapp.audiorecorder.activity.resources.AudioFormatResource;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.RecordingDevice;
import com.velnenor.androidapp.audiorecorder.command.StartRecord;
import com.velnenor.androidapp.audiorecorder.content.RecorderProvider;
import com.velnenor.androidapp.audiorecorder.permission.PermissionHelper;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionCommand;
import com.velnenor.androidapp.common.activity.adapter.SupportDataAdapter;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;

/**
 * Records a sound for another app. It is started with
 * {@link MediaStore.Audio#RECORD_SOUND_ACTION RECORD_SOUND_ACTION}, records through the recorder
 * service with the {@link MicrophoneProvider#PICKER} provider in the AMR format, and answers the
 * caller with {@link #RESULT_OK} and the recording's content URI when the user picks it (done), or
 * with {@link #RESULT_CANCELED} when the user discards it.
 * <p>
 * A size limit given by the caller ({@link MediaStore.Audio.Media#EXTRA_MAX_BYTES} or
 * {@link MediaStore#EXTRA_SIZE_LIMIT}, in bytes) is passed on to the recorder, which stops the
 * recording when the file reaches it, and is shown as a countdown.
 */
public class RecorderActivity extends AureActivity {

    /**
     * The picker always records AMR; it is mono, so the countdown of CountdownState, which counts
     * one channel, fits it.
     */
    private static final AudioFormat PICKER_FORMAT = AudioFormat.MR122;

    /**
     * Passed to the volume meter as its channel count, matching the mono format above.
     */
    private static final short PICKER_CHANNELS = 1;

    /**
     * Returned by shouldUseEventBus; the two onEvent methods below depend on event bus delivery.
     */
    private static final boolean SHOULD_USE_EVENTBUS = true;

    /**
     * Zero or less means that the caller gave no limit.
     */
    private static final long NO_LIMIT = 0L;

    /**
     * Keeps the name of the recording made here across a configuration change, so its done and
     * discard buttons come back.
     */
    private static final String STATE_RECORDED_NAME = "recorded_name";

    /**
     * The caller's limit in bytes, or NO_LIMIT. It is read once in onCreate and reused for the
     * picker UI and for every StartRecord.
     */
    private long mRecordLimit;

    /**
     * Null after onDestroy.
     */
    private PickerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read again on every creation from the same starting intent, so the limit needs no saved
        // state.
        mRecordLimit = getRecordLimit(getIntent());
        View contentView = findViewById(android.R.id.content);
        mAdapter = new PickerAdapter(this, getSupportLoaderManager(), contentView, mRecordLimit);
        if (savedInstanceState != null) {
            // A null name, saved when nothing had been recorded yet, is restored as is, and
            // getRecordedEntry then returns null.
            mAdapter.setRecordedName(savedInstanceState.getString(STATE_RECORDED_NAME));
        }

        // As on the main screen, the permissions are asked for when the screen first opens, so
        // the record button can start at once; a configuration change does not ask again.
        if (savedInstanceState == null) {
            // The empty command array means only the check and the request happen; no action waits
            // for the grant.
            AuReApp.getPermissionHelper().checkPermissionAndExecute(this, true,
                    new PermissionCommand[0]);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null is saved when nothing was recorded, which restores to the same state.
        outState.putString(STATE_RECORDED_NAME, mAdapter.getRecordedName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading starts in onStart and stops in onStop, so the screen follows the recorder only
        // between the two.
        mAdapter.initLoader();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAdapter.destroyLoader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter stops its updater and snackbar controller and drops its views; it is nulled
        // because it must not be used afterwards.
        mAdapter.onDestroy();
        mAdapter = null;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_picker_recorder;
    }

    @Override
    protected MicrophoneProvider getMicrophoneProvider() {
        // Recordings started here are tagged with this provider. update compares
        // data.microphoneProvider against the same value to pick up the recording's name.
        return MicrophoneProvider.PICKER;
    }

    /**
     * The saved recording is handed to the caller, so no "saved" toast is shown here.
     */
    @Override
    protected boolean shouldShowSuccessNotifications() {
        return false;
    }

    @Override
    protected boolean shouldUseEventBus() {
        return SHOULD_USE_EVENTBUS;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        PermissionHelper permissionHelper = AuReApp.getPermissionHelper();
        // The result is stored first, so the check that follows sees the new grants.
        permissionHelper.updatePermissionResult(requestCode, permissions, grantResults);

        // A refusal shows the dialog that leads to the settings.
        if (!isFinishing() && !isChangingConfigurations()) {
            // Skipped while the activity is finishing or being recreated, so no dialog is raised
            // over a screen that is going away.
            permissionHelper.checkPermissionAndExecute(this, true, new PermissionCommand[0]);
        }
    }

    /**
     * Called through the event bus when the record button or the discard button is pressed.
     *
     * @param event the event naming the pressed button.
     */
    @SuppressWarnings("unused")
    public void onEvent(@NonNull PickerEvent event) {
        // Only RECORD and FINISH act; any other event type is ignored.
        switch (event.getEventType()) {
            case RECORD:
                // The picker records in its own format with the caller's size limit; the
                // recording only starts once the permissions are granted.
                AuReApp.getPermissionHelper().checkPermissionAndExecute(this, true,
                        new PermissionCommand[]{new StartRecord(MicrophoneProvider.PICKER,
                                RecordingDevice.DEVICE, PICKER_FORMAT, mRecordLimit)});
                break;
            case FINISH:
                // Discarding answers the caller with a cancel and no data, whatever was recorded.
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Called through the event bus when the done button is pressed: the caller gets the content
     * URI of the recorded entry, or a cancel when the entry can't be found.
     *
     * @param event the event holding the recorded entry.
     */
    @SuppressWarnings("unused")
    public void onEvent(@NonNull OnPickFileEvent event) {
        Entry entry = event.getRecordedEntry();
        // A missing entry and an entry without a URI both fall through to the cancel branch.
        Uri uri = entry != null ? RecorderProvider.getEntryUri(entry) : null;
        if (uri != null) {
            Intent result = new Intent();
            result.setData(uri);
            // Lets the caller read this one content URI without holding read access to the whole
            // provider.
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Reads the caller's size limit; {@link MediaStore.Audio.Media#EXTRA_MAX_BYTES} is read first,
     * then {@link MediaStore#EXTRA_SIZE_LIMIT}.
     *
     * @param intent the intent that started the activity.
     * @return the limit in bytes, or {@link #NO_LIMIT}.
     */
    private static long getRecordLimit(Intent intent) {
        long limit = intent.getLongExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, NO_LIMIT);
        if (limit <= NO_LIMIT) {
            // Reached only when the first extra is missing or not positive. For example,
            // EXTRA_MAX_BYTES missing and EXTRA_SIZE_LIMIT 500000 gives 500000. A negative value
            // is returned as is and counts as no limit.
            limit = intent.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, NO_LIMIT);
        }
        return limit;
    }

    /**
     * Binds the recorder loader data to the picker screen through the picker recorder states.
     */
    private static class PickerAdapter extends SupportDataAdapter<RecorderData>
            implements View.OnClickListener {

        /**
         * Nulled by onDestroy; update checks it before touching any view.
         */
        private RecorderViewHolder mHolder;
        private PickerUpdater mUpdater;
        private SnackbarController mSnackbarController;
        /**
         * The state last built by StateFactory from the loader data. Button clicks go to it, and
         * they are dropped while it is null.
         */
        private RecorderState mState;

        /**
         * The file name of the recording this screen started; an entry saved under another name
         * is not offered, so a save left over from an earlier recording is left out.
         */
        private String mRecordedName;

        /**
         * Kept because the save operation that names the entry is removed from the model soon
         * after it finishes, while the done and discard buttons must stay.
         */
        private Entry mLastRecordedEntry;

        PickerAdapter(AureActivity activity, LoaderManager manager, View contentView,
                      long recordLimit) {
            super(activity, manager);
            mHolder = new RecorderViewHolder(contentView, activity);
            mUpdater = new PickerUpdater(mHolder);
            // Sets the volume meter for one channel before any loader data arrives.
            mUpdater.updateVolumeMeterMode(PICKER_CHANNELS);
            // The pinned snackbar of FinishedState has no auto dismissal, so the timer does
            // nothing.
            mSnackbarController = new SnackbarController(activity, mHolder,
                    new CountDownTimer(0, 1) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                        }
                    });

            // The picker state is chosen once, from the limit alone, and is not rebuilt as data
            // arrives.
            PickerState pickerState = PickerStateFactory.create(recordLimit);
            mUpdater.updatePickerState(pickerState);
            pickerState.updateUI(mHolder, PICKER_FORMAT, recordLimit);

            AudioFormatResource formatResource = AudioFormatResource.fromAudioFormat(PICKER_FORMAT);
            // Each quality view is null-checked before use. The format is fixed, so these views
            // are set only once.
            if (mHolder.qualityCardIcon != null) {
                mHolder.qualityCardIcon.setImageResource(formatResource.getListIconResourceId());
            }
            if (mHolder.qualityCardDescription != null) {
                mHolder.qualityCardDescription.setText(formatResource.getTitleResourceId());
            }
            if (mHolder.iconQuality != null) {
                mHolder.iconQuality.setImageResource(formatResource.getListIconResourceId());
            }
            if (mHolder.recordingQuality != null) {
                mHolder.recordingQuality.setText(formatResource.getTextDetailsResourceId());
            }

            mHolder.recordButton.setOnClickListener(this);
            mHolder.stopButton.setOnClickListener(this);
            mHolder.pauseButton.setOnClickListener(this);
            mHolder.resumeButton.setOnClickListener(this);
        }

        @Override
        protected void update(Context context, RecorderData data) {
            // Updates delivered after onDestroy find a null holder and are dropped.
            if (mHolder == null) {
                return;
            }
            // A picker recording under a new file name becomes the tracked recording, and the
            // entry kept for the previous one is forgotten. For example, a tracked name A and a
            // live entry named B give the tracked name B and no saved entry yet. Recordings from
            // other providers never change the tracked name.
            if (data.microphoneProvider == MicrophoneProvider.PICKER && data.entry != null
                    && !data.entry.getName().equals(mRecordedName)) {
                mRecordedName = data.entry.getName();
                mLastRecordedEntry = null;
            }
            // Replaces the loader's lastRecordedEntry with this screen's own, possibly null, so
            // the states never offer a save from another recording.
            data.lastRecordedEntry = getRecordedEntry(data);

            if (data.entry != null && mHolder.recordingTitle != null) {
                mHolder.recordingTitle.setText(data.entry.getSimpleName());
            }

            // StateFactory may return null; the views then keep their last look and clicks are
            // ignored.
            mState = StateFactory.create(data);
            if (mState != null) {
                // While a recording is live its entry is shown; otherwise the saved entry of this
                // screen is shown.
                Entry entry = data.entry == null ? data.lastRecordedEntry : data.entry;
                mState.updateUI(context, mHolder, entry, mUpdater, mSnackbarController);
            }
        }

        /**
         * Finds the saved entry of this screen's recording: from the save operation while it is
         * in the model, else, once stopped, as the newest entry if it bears the recording's name.
         */
        private Entry getRecordedEntry(RecorderData data) {
            if (mRecordedName == null) {
                return null;
            }
            // Taken from the save operation while it names the tracked recording.
            if (data.lastRecordedEntry != null
                    && mRecordedName.equals(data.lastRecordedEntry.getName())) {
                mLastRecordedEntry = data.lastRecordedEntry;
            } else if (mLastRecordedEntry == null && data.status == RecorderStatus.STOPPED
                    && data.saveOperation == null) {
                Entry last = AuReApp.getModel().getEntryModel().getLastEntry();
                if (last != null && mRecordedName.equals(last.getName())) {
                    mLastRecordedEntry = last;
                }
            }
            // Once found, this stays set until update resets it for a new recording name.
            return mLastRecordedEntry;
        }

        String getRecordedName() {
            return mRecordedName;
        }

        void setRecordedName(String recordedName) {
            mRecordedName = recordedName;
        }

        @Override
        protected SupportDataLoader<RecorderData> onCreateLoader(Context context) {
            SupportDataLoader<RecorderData> loader = new RecorderLoader(context);
            // Sets 50 ms as the loader's update throttle, which limits how often update redraws
            // the screen.
            loader.setUpdateThrottle(50L);
            return loader;
        }

        /**
         * The record, stop, pause and resume buttons go to the current state, which knows which
         * of them act.
         */
        @Override
        public void onClick(View view) {
            if (mState != null) {
                mState.onClick(view);
            }
        }

        /**
         * Drops the references, so no other method may be called afterwards.
         */
        void onDestroy() {
            // The updater and snackbar controller are told first, while they are still referenced;
            // then every field is cleared.
            mUpdater.onDestroy();
            mSnackbarController.onDestroy();
            mUpdater = null;
            mSnackbarController = null;
            mHolder = null;
            mState = null;
        }
    }
}

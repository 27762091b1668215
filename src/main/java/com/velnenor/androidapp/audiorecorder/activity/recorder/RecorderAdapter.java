/*
 * Drives the recorder screen from RecorderData delivered by its loader. Each update fills the
 * details card, picks a RecorderState from StateFactory for the current data and lets it draw the
 * controls, then refreshes the quality and mode cards. Clicks on the snackbar shortcuts and on the
 * mode and quality cards are handled here; any other registered button goes to the current state.
 * A 10 second countdown dismisses the snackbar; it is cancelled while a rename or delete dialog is
 * open and restarted or ended when that dialog closes.
 */
package com.velnenor.androidapp.audiorecorder.activity.recorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.dialog.delete.DeleteSingleDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.mode.ModeDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.quality.QualityDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.rename.RenameFileDialog;
import com.velnenor.androidapp.audiorecorder.activity.recorder.listener.OnDialogDismissedListener;
import com.velnenor.androidapp.audiorecorder.activity.recorder.listener.OnTouchOutsideListener;
import com.velnenor.androidapp.audiorecorder.activity.recorder.state.RecorderState;
import com.velnenor.androidapp.audiorecorder.activity.recorder.state.StateFactory;
import com.velnenor.androidapp.audiorecorder.activity.recorder.view.RecorderUpdater;
import com.velnenor.androidapp.audiorecorder.activity.resources.AudioFormatResource;
import com.velnenor.androidapp.audiorecorder.activity.resources.AudioModeResource;
import com.velnenor.androidapp.audiorecorder.activity.resources.ProviderTypeResource;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.Action;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.ApplicationScreen;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.FileOption;
import com.velnenor.androidapp.audiorecorder.analytics.dimension.OptionScreen;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.common.activity.adapter.SupportDataAdapter;
import com.velnenor.androidapp.common.activity.loader.SupportDataLoader;

public class RecorderAdapter extends SupportDataAdapter<RecorderData> implements View.OnClickListener,
        OnDialogDismissedListener, OnTouchOutsideListener {
    /**
     * Milliseconds before the snackbar dismisses itself: 10_000 ms is 10 seconds.
     */
    private static final long SNACKBAR_AUTO_DISMISS_TIME = 10_000;

    private FragmentActivity mContext;
    private RecorderViewHolder mHolder;
    private RecorderState mState;
    private SnackbarController mSnackbarController;
    private RecorderUpdater mRecorderUpdater;
    private final CountDown mCountDownTimer;
    /**
     * Kept across updates, so the snackbar shortcuts still target the last saved recording when a
     * later load carries none.
     */
    private Entry mLastRecordedEntry;
    /**
     * Tracks which transcribe drawable is shown. Starting at false means the icon is swapped only
     * once the setting turns true.
     */
    private boolean mTransButtonMemory = false;

    public RecorderAdapter(FragmentActivity context, LoaderManager manager, View contentView) {
        super(context, manager);

        mContext = context;
        mHolder = new RecorderViewHolder(contentView, context);
        mRecorderUpdater = new RecorderUpdater(mHolder);

        // The tick interval equals the total time and onTick is empty, so only onFinish after 10
        // seconds has an effect.
        mCountDownTimer = new CountDown(SNACKBAR_AUTO_DISMISS_TIME, SNACKBAR_AUTO_DISMISS_TIME);
        mSnackbarController = new SnackbarController(mContext, mHolder, mCountDownTimer);

        mHolder.stopButton.setOnClickListener(this);
        mHolder.pauseButton.setOnClickListener(this);
        mHolder.resumeButton.setOnClickListener(this);
        mHolder.qualityLayout.setOnClickListener(this);
        mHolder.modeLayout.setOnClickListener(this);

        mHolder.shortcutRenameButton.setOnClickListener(this);
        mHolder.shortcutDeleteButton.setOnClickListener(this);
        mHolder.shortcutReportexButton.setOnClickListener(this);
        mHolder.shortcutPlayButton.setOnClickListener(this);

        // The overlay can be null in the holder, and then outside touches never dismiss the
        // snackbar.
        if (mHolder.touchOverlay != null) {
            mHolder.touchOverlay.setListener(this);
        }

        mHolder.recordButton.setOnClickListener(this);
    }

    @Override
    protected void update(Context context, RecorderData data) {
        mRecorderUpdater.updateVolumeMeterMode(data.mode.getChannelCount());

        // A null here keeps the previous value instead of clearing it.
        if (data.lastRecordedEntry != null) {
            mLastRecordedEntry = data.lastRecordedEntry;
        }

        prepareEntryDetails(data.entry);

        // The state is replaced on each update, so clicks delegated in onClick go to the state
        // built from the newest data.
        mState = StateFactory.create(data);

        // Entry to display on recording screen.
        Entry entry = data.entry == null ? mLastRecordedEntry : data.entry;
        // Example: with data.entry null the last saved recording is shown instead; if nothing was
        // ever saved, both are null and the state receives null.
        mState.updateUI(context, mHolder, entry, mRecorderUpdater, mSnackbarController);

        if (mHolder.qualityCardIcon != null) {
            mHolder.qualityCardIcon.setImageResource(data.audioFormat.getListIconResourceId());
        }
        if (mHolder.qualityCardDescription != null) {
            mHolder.qualityCardDescription.setText(data.audioFormat.getTitleResourceId());
        }
        if (mHolder.modeCardIcon != null) {
            mHolder.modeCardIcon.setImageResource(data.mode.getIconResourceId());
        }
        if (mHolder.modeCardDescription != null) {
            mHolder.modeCardDescription.setText(data.mode.getTitleResourceId());
        }
        // Reading the setting on each update lets the icon follow the click counter;
        // setNewTranscriptionIcon skips the swap when nothing changed.
        if (mHolder.shortcutReportexButton != null) {
            boolean showTransNew = AuReApp.getModel().getSettingsModel().getShowTranscribeNewIcon();
            setNewTranscriptionIcon(showTransNew);
        }

    }

    @Override
    protected SupportDataLoader<RecorderData> onCreateLoader(Context context) {
        SupportDataLoader<RecorderData> loader = new RecorderLoader(context);
        // Loads are throttled to 50 ms apart, so a burst of content changes does not trigger a
        // reload for each one.
        loader.setUpdateThrottle(50L);
        return loader;
    }

    /**
     * Prepare entry details for the UI.
     * 
     * @param entry
     *            the {@link Entry}
     */
    private void prepareEntryDetails(Entry entry) {
        // Nothing is cleared without an entry, so the details card keeps the previous recording's
        // text and icons.
        if (entry == null) {
            return;
        }

        // Each resource comes from the entry's own values, so the card describes that recording
        // rather than the current settings.
        ProviderTypeResource pTypeRes = ProviderTypeResource.fromProviderType(entry
                .getProviderType());
        AudioModeResource audioModeRes = AudioModeResource.fromChannels(entry.getChannels());
        AudioFormatResource audioFormatRes = AudioFormatResource
                .fromAudioFormat(entry.getFormat());

        if (mHolder.recordingTitle != null) {
            mHolder.recordingTitle.setText(entry.getSimpleName());
        }
        if (mHolder.recordingMode != null) {
            mHolder.recordingMode.setText(audioModeRes.getTextDetailsResourceId());
        }
        if (mHolder.recordingQuality != null) {
            mHolder.recordingQuality.setText(audioFormatRes.getTextDetailsResourceId());
        }
        if (mHolder.iconLocation != null) {
            mHolder.iconLocation.setImageResource(pTypeRes.getLocationDrawable());
        }
        if (mHolder.iconMode != null) {
            mHolder.iconMode.setImageResource(audioModeRes.getIconResourceId());
        }
        if (mHolder.iconQuality != null) {
            mHolder.iconQuality.setImageResource(audioFormatRes.getListIconResourceId());
        }
    }

    @Override
    public void onClick(View button) {
        switch (button.getId()) {
            case R.id.shortcut_rename_button:
                // Cancelling keeps the snackbar up while the dialog is open; onDialogDismissed
                // later ends the snackbar or restarts the countdown.
                mCountDownTimer.cancel();
                AuReApp.getAnalyticsManager().sendFileOption(FileOption.RENAME,
                        OptionScreen.SNACKBAR);
                RenameFileDialog renameDialog = RenameFileDialog.newInstance(mLastRecordedEntry);
                renameDialog.setListener(this);
                renameDialog.show(mContext.getSupportFragmentManager(), "RenameFileDialog");
                break;
            case R.id.shortcut_delete_button:
                mCountDownTimer.cancel();
                AuReApp.getAnalyticsManager().sendFileOption(FileOption.DELETE,
                        OptionScreen.SNACKBAR);
                DeleteSingleDialog deleteDialog = DeleteSingleDialog.newInstance(mLastRecordedEntry);
                deleteDialog.setListener(this);
                deleteDialog.show(mContext.getSupportFragmentManager(), "DeleteSingleDialog");
                break;
            case R.id.shortcut_transcribe_button:
                // The counter rises only while the new badge is showing.
                if (AuReApp.getModel().getSettingsModel().getShowTranscribeNewIcon()) {
                    AuReApp.getModel().getSettingsModel().increaseTranscribeNewIconClickedCount();
                }
                AuReApp.getAnalyticsManager().sendFileOption(FileOption.TRANSCRIBE,
                        OptionScreen.SNACKBAR);
                MainActivity.startReportexActivity(mContext, mLastRecordedEntry.getId());
                break;
            case R.id.shortcut_play_button:
                // The snackbar is dismissed before the list screen is launched and playback of the
                // last saved recording starts.
                mSnackbarController.dismissSnackbar();
                Intent recListIntent = MainActivity.getIntent(mContext, 1);
                mContext.startActivity(recListIntent);
                AuReApp.getAnalyticsManager().sendPlayerStart(ApplicationScreen.RECORDER);
                AuReApp.getMediaPlayerAPI().play(mLastRecordedEntry);
                break;
            case R.id.mode_layout:
                ModeDialog.show(mContext.getSupportFragmentManager());
                AuReApp.getAnalyticsManager().sendAction(Action.RECORD_MODE);
                break;
            case R.id.quality_layout:
                QualityDialog.show(mContext.getSupportFragmentManager());
                AuReApp.getAnalyticsManager().sendAction(Action.RECORD_QUALITY);
                break;
            // Buttons without a case here, such as record, stop, pause and resume, behave as the
            // current state decides. Before the first update mState is null and the click is
            // ignored.
            default:
                if (mState != null) {
                    mState.onClick(button);
                }
                break;
        }
    }

    private class CountDown extends CountDownTimer {

        public CountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Runs once after SNACKBAR_AUTO_DISMISS_TIME unless cancelled; the null check covers a
         * finish after onDestroy has cleared the controller.
         */
        @Override
        public void onFinish() {
            if (mSnackbarController != null) {
                mSnackbarController.dismissSnackbar();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }

    /**
     * Cancel then start makes the timer count the full 10 seconds again from now, not from where
     * it stopped.
     */
    private void restartCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer.start();
        }
    }

    @Override
    public void onDialogDismissed(boolean shouldDismissSnackbar) {
        // True dismisses the snackbar at once; false gives it a fresh full countdown.
        if (shouldDismissSnackbar) {
            mSnackbarController.dismissSnackbar();
        } else {
            restartCountDownTimer();
        }
    }

    @Override
    public void onTouchOutside() {
        // touchOverlay needs no null check here, because this listener is registered only when the
        // overlay exists.
        mSnackbarController.dismissSnackbar();
        mHolder.touchOverlay.setIgnoredView(null);
    }

    /**
     * Stops the updater and snackbar controller, then drops the activity, holder and helpers. No
     * other method may run afterwards, since they use these fields without null checks.
     */
    public void onDestroy() {
        mRecorderUpdater.onDestroy();
        mSnackbarController.onDestroy();
        if (mHolder.touchOverlay != null) {
            mHolder.touchOverlay.setIgnoredView(null);
        }

        mRecorderUpdater = null;
        mSnackbarController = null;
        mContext = null;
        mHolder = null;
    }

    private void setNewTranscriptionIcon(boolean showNewIcon) {
        // Returns early when the requested icon is already shown, so repeated updates don't
        // rebuild the drawable.
        if (showNewIcon == mTransButtonMemory) {
            return;
        }
        int resId = showNewIcon ? R.drawable.shortcut_transcribe_selector_new
                : R.drawable.shortcut_transcribe_selector;
        Drawable drawable = mContext.getResources()
                .getDrawable(resId);
        // setCompoundDrawables draws with each drawable's own bounds. The new drawable therefore
        // copies the bounds of the current top one (index 1 of left, top, right, bottom) to keep
        // the same size and place.
        drawable.setBounds(mHolder.shortcutReportexButton.getCompoundDrawables()[1].getBounds());
        mHolder.shortcutReportexButton.setCompoundDrawables(null, drawable, null, null);
        mTransButtonMemory = showNewIcon;
    }
}

package com.velnenor.androidapp.audiorecorder.shared.service.recorder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.RecorderManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class encapsulates an API with which you can start, stop, pause,
 * resume a recording and request status of the recording in the background.
 */
public abstract class RecorderApi implements ServiceConnection {

    /**
     * Held as the application context so an Activity passed in is not retained past its lifetime.
     */
    private final Context mContext;

    /**
     * True only between onServiceConnected and onServiceDisconnected; pause, resume and stop are
     * dropped while false.
     */
    private final AtomicBoolean mEnabled;

    /**
     * Volatile because the connection callbacks and the getters may run on different threads.
     */
    protected volatile AudioRecorderService.AudioRecorderBinder mBinder;

    /**
     * Constructor.
     * You must call bindService() first.
     * Please note that the {@link Context} supplied in parameter will be converted
     * to the application context.
     * @param context Application or Activity.
     */
    public RecorderApi(Context context) {
        mContext = context.getApplicationContext();
        mEnabled = new AtomicBoolean(false);
    }

    /**
     * Start recording and set a max file size.
     *
     * @param audioFormat audio format for the recording file.
     * @param fileNumber file number to identify the file.
     * @param mic Source of microphone.
     */
    public void start(AudioFormat audioFormat, short fileNumber, MicrophoneProvider mic) {
        Entry entry = getNewRecordingEntry(audioFormat, fileNumber);
        // Uses the format's own size limit; the other overload lets the caller override it.
        RecorderManager manager = getRecorderManager(mic, audioFormat.maxFileSize());
        StartCommand startCommand = new StartCommand(entry,manager);
        // The start command is sent before binding, so it does not depend on isEnabled and runs
        // even when not yet bound.
        startCommand.start(mContext);
        bindService();
    }

    /**
     * Start recording and set a max file size.
     *
     * @param audioFormat audio format for the recording file.
     * @param fileNumber file number to identify the file.
     * @param mic Source of microphone.
     * @param maxFileSizeByte Max file size in bytes.
     */
    public void start(
            AudioFormat audioFormat, short fileNumber, MicrophoneProvider mic, long maxFileSizeByte) {
        Entry entry = getNewRecordingEntry(audioFormat, fileNumber);
        RecorderManager manager = getRecorderManager(mic, maxFileSizeByte);
        StartCommand startCommand = new StartCommand(entry,manager);
        startCommand.start(mContext);
        bindService();
    }

    /**
     * Pause current running recording.
     */
    public void pause() {
        if (isEnabled()) {
            PauseCommand pauseCommand = new PauseCommand();
            pauseCommand.start(mContext);
        }
    }

    /**
     * Resume current paused recording.
     */
    public void resume() {
        if (isEnabled()) {
            ResumeCommand resumeCommand = new ResumeCommand();
            resumeCommand.start(mContext);
        }
    }

    /**
     * Stop current recording.
     */
    public void stop() {
        if (isEnabled()) {
            StopCommand stopCommand = new StopCommand();
            stopCommand.start(mContext);
        }
    }

    /** Was the recorder bound to the service for recording or not. */
    private boolean isEnabled() {
        return mEnabled.get();
    }

    /**
     * Gets the recording's elapsed time.
     * @return the elapsed time, or 0 when not bound.
     */
    public int getElapsedTime() {
        if (mBinder != null) {
            return mBinder.getElapsedTime();
        } else {
            return 0;
        }
    }

    /**
     * Gets the volume range.
     *
     * @return the volume values, or null when not bound.
     */
    public double[] getVolume() {
        if (mBinder != null) {
            return mBinder.getVolume();
        } else {
            return null;
        }
    }

    /**
     * Bind this component to the audio recorder service for recording.
     */
    public void bindService() {

        // Skips a second bind once connected, but a bind still pending may be requested again
        // before onServiceConnected.
        if (!mEnabled.get()) {
            Intent intent = new Intent(mContext, AudioRecorderService.class);
            // BIND_WAIVE_PRIORITY keeps this binding from raising the service's process priority.
            mContext.bindService(intent, this, Context.BIND_WAIVE_PRIORITY);
        }
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is set before the flag so that once isEnabled is true, mBinder is already
        // available.
        mBinder = (AudioRecorderService.AudioRecorderBinder) service;
        mEnabled.set(true);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Cleared in reverse order of onServiceConnected so the flag never reports bound with a
        // null binder.
        mEnabled.set(false);
        mBinder = null;
    }

    protected abstract Entry getNewRecordingEntry(AudioFormat audioFormat, short fileNumber);

    protected abstract RecorderManager getRecorderManager(MicrophoneProvider mic, long maxFileSizeByte);

}

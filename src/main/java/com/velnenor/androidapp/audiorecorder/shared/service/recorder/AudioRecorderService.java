/*
 * Keeps one recording at a time running inside a started service. Commands arrive as intents in
 * onStartCommand and call start, pause, resume or stop, which forward to the stored
 * RecorderManager. The manager records on its own thread and reports its end through
 * onRecorderFinished, which is moved onto the main thread before the service stops itself. Whether
 * a recording is active is judged from the manager's status, not from a flag of the service's own.
 */
package com.velnenor.androidapp.audiorecorder.shared.service.recorder;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.RecorderManager;
import com.velnenor.androidapp.common.Log;
import com.velnenor.androidapp.common.command.IntentCommand;

/**
 * A foreground {@link Service} that records audio. It runs the {@link AudioRecorderCommand}s that
 * {@link RecorderApi} and the notification buttons send it, and the {@link RecorderManager} of the
 * current recording; the manager's status handlers put up the recording notification, which
 * keeps the service in the foreground until the recording ends.
 */
public class AudioRecorderService extends Service implements RecorderManager.RecorderListener {

    /**
     * One binder serves every client and reads mManager on each call, so clients see a new
     * recording without binding again.
     */
    private final IBinder mBinder = new AudioRecorderBinder();

    /**
     * Manager of the current or, once it has ended, of the last recording. Only touched on the
     * main thread, where the commands run.
     */
    private RecorderManager mManager;

    private Handler mMainHandler;

    /**
     * Class used by {@link RecorderApi} to read the recording's progress; the calls may come from
     * any thread.
     */
    public class AudioRecorderBinder extends Binder {

        /**
         * Gets the recorded time of the current recording.
         *
         * @return the time in seconds, or 0 when nothing has been recorded.
         */
        public int getElapsedTime() {
            // Read into a local once, so the null check and the call use the same manager even if
            // the main thread replaces it in between.
            RecorderManager manager = mManager;
            return (manager != null) ? manager.getElapsedTime() : 0;
        }

        /**
         * Gets the left and right level of the current recording, in dB relative to full scale.
         *
         * @return the levels, or null when nothing is being recorded.
         */
        public double[] getVolume() {
            RecorderManager manager = mManager;
            return (manager != null) ? manager.getVolume() : null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Moves the manager's end callback off its worker thread onto the thread the commands run
        // on.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentCommand.executeFromIntent(this, intent);
        // A killed recording cannot be taken up again, so the service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Ends a recording still running, so its file is closed.
        if (isRecording()) {
            // stop only sets the request flag; the recording thread still closes the microphone
            // and finishes the packet handlers after the service is gone.
            mManager.stop();
        }
        super.onDestroy();
    }

    /**
     * Starts a recording, unless one is already going on.
     *
     * @param entry   the entry to record into.
     * @param manager the manager with the handlers of the recording.
     */
    public void start(Entry entry, RecorderManager manager) {
        // Any status other than STOPPED keeps the first recording running, and the new manager is
        // dropped.
        if (isRecording()) {
            Log.get().d("A recording is going on, the start is ignored");
            return;
        }
        if (entry == null || manager == null) {
            // A start with nothing to record must not leave the started service running.
            stopSelfIfIdle();
            return;
        }
        // Stored before starting, so pause, stop and the binder can reach the manager while it
        // initializes.
        mManager = manager;
        manager.start(this, entry, this);
    }

    /**
     * Pauses the current recording.
     */
    public void pause() {
        if (isRecording()) {
            mManager.pause();
        }
    }

    /**
     * Resumes the current recording.
     */
    public void resume() {
        if (isRecording()) {
            mManager.resume();
        }
    }

    /**
     * Stops the current recording; the service ends once the file is written.
     */
    public void stop() {
        if (isRecording()) {
            mManager.stop();
        } else {
            // A stop with nothing active still ends the started service.
            stopSelfIfIdle();
        }
    }

    @Override
    public void onRecorderFinished(final RecorderManager manager) {
        // The callback comes from the recording or an encoder thread, while mManager is only
        // touched on the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A late callback from an earlier manager is ignored, so it cannot stop the
                // service while a newer recording runs.
                if (manager == mManager) {
                    stopSelfIfIdle();
                }
            }
        });
    }

    private boolean isRecording() {
        // Every status but STOPPED counts as recording: IDLE before the recording thread starts,
        // ERROR while the packet handlers finish, and FINALIZING while the file is still being
        // written.
        return mManager != null && mManager.getStatus() != RecorderStatus.STOPPED;
    }

    /**
     * Leaves the foreground and stops the started service; bound clients keep it alive.
     */
    private void stopSelfIfIdle() {
        if (!isRecording()) {
            // Passing true also removes the recording notification.
            stopForeground(true);
            stopSelf();
        }
    }
}

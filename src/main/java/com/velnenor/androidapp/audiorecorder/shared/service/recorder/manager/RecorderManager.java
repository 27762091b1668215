/*
 * Drives a recording through a fixed order. The caller's start reports the entry and INITIALIZING.
 * The recording thread then runs the initialization handlers, opens the microphone, prepares and
 * starts the packet handlers, and reads packets until a stop. Pause, resume and stop only set
 * volatile flags under mLock; the recording thread polls them between reads and waits on mLock
 * while paused. The end is asynchronous: after FINALIZING each packet handler calls
 * onAudioHandlingFinish, and the last one triggers finish, which reports STOPPED and calls the
 * listener once.
 */
package com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.TelephonyException;
import com.velnenor.androidapp.common.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one recording: the {@link InitializationHandler}s check and set up the device, the
 * microphone is read with {@link AudioRecord} on a thread of its own, every packet is passed to
 * the {@link AudioPacketHandler}s, and every change of the recorder status is reported to the
 * {@link RecorderStatusHandler}s.
 * <p>
 * The handler chain is parcelled, so the manager travels inside the start command to the
 * recorder service; what a recording builds up at run time (thread, microphone, levels) is not.
 * A manager runs a single recording.
 */
public class RecorderManager implements Parcelable, AudioHandlerListener {

    /**
     * The microphone buffer holds this many packets, so a late read does not lose samples.
     */
    private static final int BUFFER_PACKETS = 2;

    /**
     * The magnitude of the most negative 16-bit sample, so a peak of 32768 gives 0 dB and a peak
     * of 16384 gives about -6.02 dB.
     */
    private static final double FULL_SCALE = 32768.0;

    /**
     * Tells the owner of the manager that the recording has come to rest.
     */
    public interface RecorderListener {

        /**
         * Called once the recording has ended (stopped or failed), after the status handlers
         * have been told STOPPED; called on the recording or the encoder thread.
         *
         * @param manager the manager that finished.
         */
        void onRecorderFinished(RecorderManager manager);
    }

    public static final Parcelable.Creator<RecorderManager> CREATOR =
            new Parcelable.Creator<RecorderManager>() {
                @Override
                public RecorderManager createFromParcel(Parcel in) {
                    return new RecorderManager(in);
                }

                @Override
                public RecorderManager[] newArray(int size) {
                    return new RecorderManager[size];
                }
            };

    /**
     * Parcelled by its name; only it and the three handler lists are written.
     */
    private final MicrophoneProvider mMicrophoneProvider;
    private final List<InitializationHandler> mInitializationHandlers = new ArrayList<>();
    private final List<RecorderStatusHandler> mStatusHandlers = new ArrayList<>();
    private final List<AudioPacketHandler> mPacketHandlers = new ArrayList<>();

    /**
     * Guards the pause, resume and stop requests and the finishing of the packet handlers.
     */
    private final Object mLock = new Object();

    private Context mContext;
    private Entry mEntry;
    private RecorderListener mListener;
    private AudioRecord mAudioRecord;

    /**
     * Written under the manager's monitor by notifyStatus and read without locking by getStatus
     * from other threads.
     */
    private volatile RecorderStatus mStatus = RecorderStatus.IDLE;
    private volatile boolean mPauseRequested;
    private volatile boolean mStopRequested;
    /**
     * Set once the packet handlers have started; it decides whether a failure ends through the
     * packet handlers or goes straight to finish.
     */
    private volatile boolean mStarted;
    /**
     * Guarded by mLock, so finish runs only once even when several handlers report at the same
     * time.
     */
    private boolean mFinished;

    /**
     * Packet handlers that have not yet reported the end of their work.
     */
    private int mPendingHandlers;

    /**
     * Samples read from the microphone, all channels counted.
     */
    private volatile long mSamplesRecorded;
    /**
     * Replaced by a new array for every packet rather than changed in place, so a reader on
     * another thread always gets a matching pair.
     */
    private volatile double[] mVolume = silence();

    /**
     * Creates a manager without handlers.
     *
     * @param microphoneProvider the source the recording is started from.
     */
    public RecorderManager(MicrophoneProvider microphoneProvider) {
        mMicrophoneProvider = microphoneProvider;
    }

    private RecorderManager(Parcel in) {
        mMicrophoneProvider = MicrophoneProvider.valueOf(in.readString());
        // readParcelable needs a loader that knows the application's handler classes, so this
        // class's own loader is passed.
        ClassLoader loader = RecorderManager.class.getClassLoader();
        // Each list is a count followed by that many handlers, as writeHandlers writes it.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            mInitializationHandlers.add((InitializationHandler) in.readParcelable(loader));
        }
        count = in.readInt();
        for (int i = 0; i < count; i++) {
            mStatusHandlers.add((RecorderStatusHandler) in.readParcelable(loader));
        }
        count = in.readInt();
        for (int i = 0; i < count; i++) {
            mPacketHandlers.add((AudioPacketHandler) in.readParcelable(loader));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in the same order by the parcel constructor.
        dest.writeString(mMicrophoneProvider.name());
        writeHandlers(dest, mInitializationHandlers, flags);
        writeHandlers(dest, mStatusHandlers, flags);
        writeHandlers(dest, mPacketHandlers, flags);
    }

    private static void writeHandlers(Parcel dest, List<? extends Parcelable> handlers, int flags) {
        // The count goes first, so the reader knows how many handlers follow.
        dest.writeInt(handlers.size());
        for (Parcelable handler : handlers) {
            dest.writeParcelable(handler, flags);
        }
    }

    /**
     * Adds a handler that prepares the recording; they run in the order added and the first
     * that refuses ends the recording before the microphone is opened.
     *
     * @param handler the handler.
     */
    public void addInitializationHandler(InitializationHandler handler) {
        mInitializationHandlers.add(handler);
    }

    /**
     * Adds a handler told of every status change and of the entry being recorded.
     *
     * @param handler the handler.
     */
    public void addStatusHandler(RecorderStatusHandler handler) {
        mStatusHandlers.add(handler);
    }

    /**
     * Adds a handler that receives the recorded packets.
     *
     * @param handler the handler.
     */
    public void addPackageHandler(AudioPacketHandler handler) {
        mPacketHandlers.add(handler);
    }

    /**
     * Starts the recording on a thread of its own. The status handlers are told INITIALIZING
     * before this returns.
     *
     * @param context  the recorder service; the status handlers use it for the notification.
     * @param entry    the entry the recording goes to.
     * @param listener told when the recording has ended.
     */
    public void start(Context context, Entry entry, RecorderListener listener) {
        mContext = context;
        mEntry = entry;
        mListener = listener;
        // Both run on the caller's thread before the recording thread exists, so the handlers see
        // the entry and INITIALIZING before any later status.
        notifyEntryChanged(entry);
        notifyStatus(RecorderStatus.INITIALIZING);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "RecorderManager");
        thread.start();
    }

    /**
     * Pauses the recording; the microphone is released until {@link #resume()}.
     */
    public void pause() {
        synchronized (mLock) {
            // Only sets a flag: the recording thread sees it after its current read returns, and
            // then pauses in waitWhilePaused.
            mPauseRequested = true;
        }
    }

    /**
     * Resumes a paused recording.
     */
    public void resume() {
        synchronized (mLock) {
            mPauseRequested = false;
            // Wakes the recording thread waiting in waitWhilePaused.
            mLock.notifyAll();
        }
    }

    /**
     * Ends the recording; the packet handlers finish their files, then the status becomes
     * STOPPED.
     */
    public void stop() {
        synchronized (mLock) {
            mStopRequested = true;
            // notifyAll wakes a paused recording thread so it can end; a thread that is reading
            // sees the flag once its current read returns.
            mLock.notifyAll();
        }
    }

    /**
     * Gets the current status of the recording.
     *
     * @return the status.
     */
    public RecorderStatus getStatus() {
        return mStatus;
    }

    /**
     * Gets the recorded time, counted from the samples read, so pauses are left out.
     *
     * @return the recorded time in whole seconds.
     */
    public int getElapsedTime() {
        Entry entry = mEntry;
        if (entry == null || entry.getFormat() == null) {
            return 0;
        }
        // Samples count every channel, so they are turned into frames first: 88200 stereo samples
        // are 44100 frames, which at 44100 Hz give 1 second. Math.max keeps a channel count of 0
        // from dividing by zero.
        long frames = mSamplesRecorded / Math.max(1, entry.getChannels());
        return (int) (frames / entry.getFormat().sampleRate());
    }

    /**
     * Gets the level of the last packet, in dB relative to full scale: 0 is the loudest a 16-bit
     * sample can be, quieter is negative and silence is negative infinity.
     *
     * @return two levels, left and right; a mono recording gives the same level twice.
     */
    public double[] getVolume() {
        // Returns a copy, so callers cannot change the published levels.
        return mVolume.clone();
    }

    @Override
    public void onAudioHandlingFinish() {
        boolean finished;
        synchronized (mLock) {
            // Called from encoder threads and from finishPacketHandlers; the lock ensures only one
            // caller sees the counter reach zero.
            mPendingHandlers--;
            finished = mPendingHandlers == 0;
        }
        if (finished) {
            finish();
        }
    }

    @Override
    public void onStopRecordingRequested() {
        // A packet handler's request goes through the same flag as any other stop.
        stop();
    }

    /**
     * The recording thread: initialization, microphone, packets, and the end of the recording.
     */
    private void record() {
        int prepared = 0;
        try {
            for (InitializationHandler handler : mInitializationHandlers) {
                // Counted before prepare, so a handler that throws inside prepare is also
                // released.
                prepared++;
                handler.prepare(mContext, mEntry);
            }
            // Opened only after every initialization handler has accepted.
            openMicrophone();
            for (AudioPacketHandler handler : mPacketHandlers) {
                handler.prepareRecording(mContext, this, mEntry);
            }
            for (AudioPacketHandler handler : mPacketHandlers) {
                handler.onRecordingStarted();
            }
            // From here on, a failure still finishes the packet handlers, so what was recorded is
            // kept.
            mStarted = true;
            notifyStatus(RecorderStatus.RECORDING);
            readPackets();
        } catch (AudioRecorderException | RuntimeException e) {
            Log.get().e(e);
            // Every failure path releases the microphone before any handler is told.
            closeMicrophone();
            mVolume = silence();
            if (mStarted) {
                // The status handlers record the failure; then the packet handlers close and save
                // what was recorded, and the save's operation takes the place of the failure's.
                notifyStatus(RecorderStatus.ERROR);
                finishPacketHandlers();
            } else {
                releaseInitializationHandlers(prepared);
                if (e instanceof TelephonyException || e instanceof LowSpaceException) {
                    // These handlers wrote their own operation; without an entry the status
                    // handlers add none.
                    notifyEntryChanged(null);
                }
                notifyStatus(RecorderStatus.ERROR);
                notifyEntryChanged(null);
                finish();
            }
            return;
        }
        // This is the normal end after a stop request: the microphone is freed, FINALIZING is
        // reported, and STOPPED follows only when the last packet handler reports back.
        closeMicrophone();
        mVolume = silence();
        notifyStatus(RecorderStatus.FINALIZING);
        finishPacketHandlers();
    }

    /**
     * Opens and starts the microphone; fails when another recorder holds it.
     */
    private void openMicrophone() throws AudioRecorderException {
        AudioFormat format = mEntry.getFormat();
        // Any channel count other than 1 records in stereo.
        int channelConfig = mEntry.getChannels() == 1
                ? android.media.AudioFormat.CHANNEL_IN_MONO
                : android.media.AudioFormat.CHANNEL_IN_STEREO;
        int minBufferSize = AudioRecord.getMinBufferSize(format.sampleRate(), channelConfig,
                android.media.AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns an error code of zero or below when the rate or channel setting
        // is not supported.
        if (minBufferSize <= 0) {
            throw new AudioRecorderException("Unsupported recording parameters.");
        }
        try {
            // With a minimum of 3584 bytes the buffer is 7168 bytes, room for two packets.
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, format.sampleRate(),
                    channelConfig, android.media.AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize * BUFFER_PACKETS);
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new AudioRecorderException("Microphone is not available.");
            }
            mAudioRecord.startRecording();
            // startRecording can return without error while another recorder holds the microphone;
            // the recording state shows whether it really started.
            if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new AudioRecorderException("Microphone is taken.");
            }
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            // Framework exceptions from the constructor, from startRecording or from a missing
            // permission become the checked exception, so record's failure path handles them.
            throw new AudioRecorderException(e);
        }
    }

    private void closeMicrophone() {
        AudioRecord audioRecord = mAudioRecord;
        // The field is cleared first, so a second call finds nothing to release.
        mAudioRecord = null;
        if (audioRecord != null) {
            try {
                // stop is only called on an instance that is recording; a stopped one goes
                // straight to release.
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
            } catch (IllegalStateException e) {
                Log.get().e(e);
            }
            audioRecord.release();
        }
    }

    /**
     * Reads packets until stop is requested, pausing and resuming on request. One packet is what
     * the encoders take at once: the minimum buffer size of the format, in bytes.
     */
    private void readPackets() throws AudioRecorderException {
        AudioFormat format = mEntry.getFormat();
        short channels = mEntry.getChannels();
        int channelConfig = channels == 1
                ? android.media.AudioFormat.CHANNEL_IN_MONO
                : android.media.AudioFormat.CHANNEL_IN_STEREO;
        // The minimum buffer size is in bytes, and halving it gives 16-bit samples, so 3584 bytes
        // become 1792 samples. The next step rounds down to whole frames and never below one
        // frame, so 1793 stereo samples would become 1792.
        int packetSize = AudioRecord.getMinBufferSize(format.sampleRate(), channelConfig,
                android.media.AudioFormat.ENCODING_PCM_16BIT) / 2;
        // Whole frames only, so a packet never splits the channels of one sample.
        packetSize = Math.max(channels, packetSize - packetSize % channels);

        // The flag is checked between reads, so a stop waits for the read in progress.
        while (!mStopRequested) {
            if (mPauseRequested) {
                if (!waitWhilePaused()) {
                    break;
                }
                // After a resume the loop starts over, so a stop set in the meantime is checked
                // before the next read.
                continue;
            }
            // A new array for every packet: the encoders keep it until it is written.
            short[] packet = new short[packetSize];
            int read = mAudioRecord.read(packet, 0, packetSize);
            // A negative value is an error code; the exception ends the recording through record's
            // failure path.
            if (read < 0) {
                throw new AudioRecorderException("Reading the microphone failed: " + read);
            }
            if (read > 0) {
                // A short read is trimmed, so the handlers only see real samples.
                if (read < packetSize) {
                    packet = Arrays.copyOf(packet, read);
                }
                mVolume = measure(packet, channels);
                // Counts the samples of all channels; getElapsedTime turns them into seconds.
                mSamplesRecorded += read;
                for (AudioPacketHandler handler : mPacketHandlers) {
                    handler.onPacketReceived(packet);
                }
            }
        }
    }

    /**
     * Pauses, waits for resume or stop, and resumes.
     *
     * @return false when stop was requested during the pause.
     */
    private boolean waitWhilePaused() throws AudioRecorderException {
        // The microphone is stopped but not released; the same instance is started again on
        // resume.
        mAudioRecord.stop();
        mVolume = silence();
        for (AudioPacketHandler handler : mPacketHandlers) {
            handler.onRecordingPaused();
        }
        for (InitializationHandler handler : mInitializationHandlers) {
            handler.onPauseRecording();
        }
        // PAUSED is reported only after the microphone and all handlers have paused.
        notifyStatus(RecorderStatus.PAUSED);
        synchronized (mLock) {
            // The loop repeats the wait after spurious wakeups; only a resume or a stop ends it.
            while (mPauseRequested && !mStopRequested) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt is treated as a stop, and the thread's interrupt status is
                    // kept.
                    Thread.currentThread().interrupt();
                    mStopRequested = true;
                }
            }
        }
        if (mStopRequested) {
            return false;
        }
        // Initialization handlers resume before the microphone restarts, the reverse of the pause
        // order.
        for (InitializationHandler handler : mInitializationHandlers) {
            handler.onResumeRecording();
        }
        try {
            mAudioRecord.startRecording();
        } catch (IllegalStateException e) {
            throw new AudioRecorderException(e);
        }
        // As at the first start, another recorder may have taken the microphone during the pause.
        if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            throw new AudioRecorderException("Microphone is taken.");
        }
        for (AudioPacketHandler handler : mPacketHandlers) {
            handler.onRecordingStarted();
        }
        notifyStatus(RecorderStatus.RECORDING);
        return true;
    }

    /**
     * Asks every packet handler to finish; the last one to report back ends the recording.
     */
    private void finishPacketHandlers() {
        synchronized (mLock) {
            // Set before any handler is asked, so a handler that reports back at once is already
            // counted.
            mPendingHandlers = mPacketHandlers.size();
        }
        if (mPacketHandlers.isEmpty()) {
            // No handler will ever call back, so the recording ends here.
            finish();
            return;
        }
        for (AudioPacketHandler handler : mPacketHandlers) {
            try {
                handler.finishRecording();
            } catch (AudioRecorderException e) {
                Log.get().e(e);
                // A handler that fails to finish counts as done, so the others can still end the
                // recording.
                onAudioHandlingFinish();
            }
        }
    }

    private void releaseInitializationHandlers(int count) {
        // count is the number of handlers whose prepare ran; the second bound keeps it within the
        // list.
        for (int i = 0; i < count && i < mInitializationHandlers.size(); i++) {
            try {
                mInitializationHandlers.get(i).release();
            } catch (AudioRecorderException e) {
                // A failed release is only logged, so the remaining handlers are still released.
                Log.get().e(e);
            }
        }
    }

    /**
     * Ends the recording once: releases the initialization handlers and reports STOPPED.
     */
    private void finish() {
        synchronized (mLock) {
            if (mFinished) {
                return;
            }
            mFinished = true;
        }
        // Before the start, the failure path in record has already released the prepared handlers.
        if (mStarted) {
            releaseInitializationHandlers(mInitializationHandlers.size());
        }
        // Reported before the listener is called, so the service's isRecording is already false
        // when its callback runs.
        notifyStatus(RecorderStatus.STOPPED);
        if (mListener != null) {
            mListener.onRecorderFinished(this);
        }
    }

    private void notifyEntryChanged(Entry entry) {
        for (RecorderStatusHandler handler : mStatusHandlers) {
            handler.onEntryChanged(entry);
        }
    }

    /**
     * Synchronized on the manager itself, not on mLock, so status changes from the recording
     * thread and from encoder threads reach the handlers one at a time.
     */
    private synchronized void notifyStatus(RecorderStatus status) {
        mStatus = status;
        for (RecorderStatusHandler handler : mStatusHandlers) {
            handler.onStatusChanged(status, mContext);
        }
    }

    /**
     * Measures the peak of each channel of an interleaved packet.
     */
    private static double[] measure(short[] packet, short channels) {
        int[] peaks = new int[2];
        for (int i = 0; i < packet.length; i++) {
            // Stereo samples alternate left and right, so even indices go to slot 0 and odd
            // indices to slot 1: {100, -2000, 300, 50} gives peaks of 300 and 2000.
            int channel = (channels > 1) ? (i % channels) & 1 : 0;
            // The cast to int before abs lets -32768 become 32768, which is 0 dB.
            peaks[channel] = Math.max(peaks[channel], Math.abs((int) packet[i]));
        }
        if (channels <= 1) {
            peaks[1] = peaks[0];
        }
        return new double[] {toDb(peaks[0]), toDb(peaks[1])};
    }

    private static double toDb(int peak) {
        // A peak of 0 gives log10(0), which is negative infinity, the same value silence() uses.
        return 20 * Math.log10(peak / FULL_SCALE);
    }

    private static double[] silence() {
        return new double[] {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
    }
}

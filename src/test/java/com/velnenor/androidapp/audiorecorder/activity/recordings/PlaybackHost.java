package com.velnenor.androidapp.audiorecorder.activity.recordings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.model.TimelineEntry;
import com.velnenor.androidapp.audiorecorder.service.mediaplayer.MediaPlayerService;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.AudioRecorderService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What Android gives the recordings and the player: the microphone (known samples), the speaker
 * (Robolectric's MediaPlayer, which here reads the played file and hears its samples as the
 * playback time passes), and the system's part in starting, binding and stopping the two
 * services, whose commands travel through a Parcel as on Android.
 */
public final class PlaybackHost {

    /** The speaker hears a file in slices of this many milliseconds. */
    private static final int SLICE_MS = 100;

    private final List<String> mFiles = new ArrayList<>();
    private final List<Short> mHeard = new ArrayList<>();
    private short[] mMicSamples = new short[0];
    private int mMicPosition;
    private Application mApp;
    private AudioRecorderService mRecorder;
    private ServiceController<MediaPlayerService> mPlayer;
    private int mStartId;
    private Entry mLastEntry;

    /** Installs the microphone, the speaker and the bound recorder service. */
    public void start(Application app) {
        mApp = app;
        // A phone's shared storage is mounted; Robolectric starts with it removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                int count;
                synchronized (PlaybackHost.this) {
                    count = Math.min(size, mMicSamples.length - mMicPosition);
                    System.arraycopy(mMicSamples, mMicPosition, buffer, offset, count);
                    mMicPosition += count;
                }
                if (count == 0) {
                    // An idle microphone, as a real one blocks until samples come.
                    Thread.yield();
                }
                return count;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(this::speak);
        mRecorder = Robolectric.buildService(AudioRecorderService.class).create().get();
        bindable(mRecorder);
    }

    public void stop() {
        ShadowAudioRecord.clearSource();
        ShadowMediaPlayer.resetStaticState();
    }

    /** Gives the microphone mono samples to hand out, then silence; returns them. */
    public synchronized short[] feedMicrophone(int count) {
        mMicSamples = new short[count];
        for (int i = 0; i < count; i++) {
            mMicSamples[i] = (short) ((i % 200) * 50 - 5000);
        }
        mMicPosition = 0;
        return mMicSamples.clone();
    }

    /** Records what the microphone was fed, in mono WAV, through the recorder service. */
    public Entry record() throws Exception {
        startRecording();
        return stopRecording();
    }

    /** Starts a mono WAV recording and waits until the microphone gave all it was fed. */
    public void startRecording() throws Exception {
        mLastEntry = AuReApp.getModel().getEntryModel().getLastEntry();
        AuReApp.getAudioRecorderAPI().start(AudioFormat.WAV, (short) 1, MicrophoneProvider.MOBILE);
        await(() -> recorderStatus() == RecorderStatus.RECORDING && drained());
    }

    /** Stops the recording and waits for its saved row. */
    public Entry stopRecording() throws Exception {
        AuReApp.getAudioRecorderAPI().stop();
        // The recording is saved, and its row written, once the recorder has stopped.
        await(() -> recorderStatus() == RecorderStatus.STOPPED && newEntry() != null);
        Entry entry = newEntry();
        mFiles.add(AuReApp.getModel().getInternalPublicModel().getFile(entry).getPath());
        return entry;
    }

    /**
     * Waits for the wall clock's next second: the recorder names its files by the second, and a
     * user never starts two recordings within one.
     */
    public void nextSecond() throws InterruptedException {
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
    }

    /**
     * Lets time pass in steps of 20 ms, running the main thread and handing started commands to
     * their services, until the condition holds (20 s of real time at most).
     */
    public void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            deliverCommands();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** Lets the given time pass, as {@link #await} does. */
    public void pass(long millis) throws Exception {
        final long end = android.os.SystemClock.uptimeMillis() + millis;
        await(() -> android.os.SystemClock.uptimeMillis() >= end);
    }

    /** The running player service, or null. */
    public MediaPlayerService playerService() {
        return mPlayer != null ? mPlayer.get() : null;
    }

    public boolean isPlaying() {
        return AuReApp.getModel().getPlayerModel().getPlayerInfo().getStatus()
                == PlayerStatus.PLAYING;
    }

    /** The samples the speaker played so far. */
    public synchronized short[] heard() {
        short[] samples = new short[mHeard.size()];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = mHeard.get(i);
        }
        return samples;
    }

    /** Positions of the recording rows of the Recordings list, from the top; headers left out. */
    public static List<Integer> audioRows(ListView list) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (((TimelineEntry) list.getItemAtPosition(i)).getType() != -1) {
                rows.add(i);
            }
        }
        return rows;
    }

    /** The text a notification's own layout shows in the view with the given id. */
    public static String remoteText(Notification notification, int id) {
        Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Entry newEntry() {
        Entry entry = AuReApp.getModel().getEntryModel().getLastEntry();
        return entry != null && !entry.equals(mLastEntry) ? entry : null;
    }

    private static RecorderStatus recorderStatus() {
        return AuReApp.getModel().getRecorderModel().getRecorderInfo().getStatus();
    }

    private synchronized boolean drained() {
        return mMicPosition == mMicSamples.length;
    }

    /**
     * The system's part: started intents go to their service through a Parcel; the player
     * service is created on its first command and destroyed once it stopped itself.
     */
    private void deliverCommands() {
        Intent sent;
        while ((sent = shadowOf(mApp).getNextStartedService()) != null) {
            if (sent.getExtras() == null) {
                // Robolectric lists bindService intents with the started ones; they start nothing.
                continue;
            }
            Parcel parcel = Parcel.obtain();
            sent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent received = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            Service service = mRecorder;
            if (MediaPlayerService.class.getName().equals(sent.getComponent().getClassName())) {
                destroyStoppedPlayer();
                if (mPlayer == null) {
                    // Bindable before onCreate, which tells the app's player API to bind.
                    mPlayer = Robolectric.buildService(MediaPlayerService.class);
                    bindable(mPlayer.get());
                    mPlayer.create();
                }
                service = mPlayer.get();
            }
            service.onStartCommand(received, 0, ++mStartId);
        }
        destroyStoppedPlayer();
    }

    private void destroyStoppedPlayer() {
        if (mPlayer != null && shadowOf(mPlayer.get()).isStoppedBySelf()) {
            mPlayer.destroy();
            mPlayer = null;
        }
    }

    /** Lets bindService reach the given service, as Android does for a running service. */
    private void bindable(Service service) {
        ComponentName name = new ComponentName(mApp, service.getClass());
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, service.onBind(null));
    }

    /** The speaker: what Robolectric's MediaPlayer plays, read from the recorded file. */
    private ShadowMediaPlayer.MediaInfo speak(DataSource source) {
        for (String path : mFiles) {
            if (DataSource.toDataSource(path).equals(source)) {
                try {
                    return play(HostMedia.readSamples(new File(path)));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    /** Mono at 44.1 kHz: each slice of the file is heard once the playback passes it. */
    private ShadowMediaPlayer.MediaInfo play(final short[] samples) {
        int duration = (int) (samples.length * 1000L / 44100);
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
        info.events.clear();
        for (int start = 0; start < duration; start += SLICE_MS) {
            final int from = start * 441 / 10;
            final int to = start + SLICE_MS >= duration ? samples.length
                    : (start + SLICE_MS) * 441 / 10;
            info.scheduleEventAtOffset(Math.min(start + SLICE_MS, duration),
                    (player, shadow) -> hear(Arrays.copyOfRange(samples, from, to)));
        }
        return info;
    }

    private synchronized void hear(short[] slice) {
        for (short sample : slice) {
            mHeard.add(sample);
        }
    }
}

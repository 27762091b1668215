/*
 * Stands in for the phone under Robolectric so tests can record and play back through the app's
 * real services. start() grants permissions, points the fake AudioRecord at a microphone with
 * known samples, routes every MediaPlayer data source through speaker(), and makes the recorder
 * service bindable. record() drives a recording through the app's recorder API and keeps the saved
 * file's path so the speaker can later serve it. await() is the one loop that moves time: it waits
 * for the player's own looper, idles the main looper, and hands started-service intents to the
 * service objects the host owns. start() must come first, since the recorder field and the shadow
 * hooks are set there.
 */
package com.velnenor.androidapp.audiorecorder.activity.recordings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.FileOpsTesting;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.HostMicrophone;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.main.MainFragment;
import com.velnenor.androidapp.audiorecorder.model.TimelineEntry;
import com.velnenor.androidapp.audiorecorder.service.mediaplayer.MediaPlayerService;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.AudioRecorderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What Android gives the recordings and the player: the microphone (known samples), the speaker
 * (Robolectric's MediaPlayer, which here reads the played file and hears each 100 ms of it when
 * the playback passes it) and the system's part in starting, binding and stopping the recorder
 * and player services, whose commands travel through a Parcel. Tests that play list
 * {@link Speaker} in {@code @Config(shadows = ...)}.
 */
public final class PlaybackHost {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Paths of the files record() produced; speaker() gives media info only for these and returns
     * null for any other source.
     */
    private final List<String> mFiles = new ArrayList<>();
    /**
     * Replaced by a longer copy on every heard slice, always under this object's lock, because
     * slices arrive on the player's looper thread while tests read them on their own.
     */
    private short[] mHeard = new short[0];
    private final HostMicrophone mMic = new HostMicrophone();
    private AudioRecorderService mRecorder;
    /**
     * Null whenever no player service exists; record() waits for null, and deliverCommands()
     * builds a new controller on the next player command.
     */
    private ServiceController<MediaPlayerService> mPlayer;
    /**
     * Written by the create listener and read by speakerCaughtUp() on the test thread, so
     * volatile; a newer player's shadow replaces an older one.
     */
    private volatile ShadowMediaPlayer mSpeaker;
    /**
     * Shared by both services, so every delivered command gets a distinct start id that grows
     * across the whole test.
     */
    private int mStartId;

    /** A user who accepted the terms and allowed recording, on a phone with mounted storage. */
    public PlaybackHost start() {
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        AuReApp.getModel().getSettingsModel().setShowTermsAndConditions(false);
        FileOpsTesting.mountStorage();
        // The fake AudioRecord reads its samples from mMic, so a recording holds exactly what
        // feedMicrophone() queued.
        ShadowAudioRecord.setSource(mMic);
        ShadowMediaPlayer.setMediaInfoProvider(this::speaker);
        // Keeps only the newest player's shadow, which speakerCaughtUp() waits on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mSpeaker = shadow);
        // Created once per host and never destroyed; any started intent not addressed to the
        // player goes to this instance.
        mRecorder = Robolectric.buildService(AudioRecorderService.class).create().get();
        bindable(mRecorder);
        return this;
    }

    /** Gives the microphone mono samples to hand out, then silence; returns them. */
    public short[] feedMicrophone(int count) {
        // Sample i is (i % 200) * 50 - 5000, a sawtooth that repeats every 200 samples: i = 0
        // gives -5000, i = 199 gives 4950, and i = 200 starts again at -5000.
        return mMic.feed(count, i -> (i % 200) * 50 - 5000);
    }

    /** Records what the microphone was fed through the recorder service, in mono WAV. */
    public Entry record() throws Exception {
        // Taken before starting, so newEntry() can tell the row this recording adds from one
        // already there.
        Entry last = AuReApp.getModel().getEntryModel().getLastEntry();
        AuReApp.getAudioRecorderAPI().start(AudioFormat.WAV, (short) 1, MicrophoneProvider.MOBILE);
        // Stopping only after the microphone is drained keeps every fed sample in the file.
        await(() -> recorder() == RecorderStatus.RECORDING && mMic.isDrained());
        AuReApp.getAudioRecorderAPI().stop();
        // The recording's row is written once it is saved; by then the player has also handled
        // the stop that starting to record sent it, so a later play reaches a new player.
        await(() -> recorder() == RecorderStatus.STOPPED && newEntry(last) != null
                && mPlayer == null);
        Entry entry = newEntry(last);
        // Registered so speaker() recognises this file when the player is given its path.
        mFiles.add(AuReApp.getModel().getInternalPublicModel().getFile(entry).getPath());
        return entry;
    }

    /** The recorder names files by the second; a user never records twice in one. */
    public void nextSecond() throws InterruptedException {
        // Sleeps to the start of the next wall-clock second: at 345 ms past a second it sleeps 655
        // ms, and exactly on a boundary it sleeps a full 1000 ms.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
    }

    /** MainActivity on the Recordings tab, through the intent the playing notification uses. */
    public MainActivity openRecordings() {
        return Robolectric.buildActivity(MainActivity.class,
                MainActivity.getIntent(mApp, MainFragment.RECORDINGS_TAB)).setup().get();
    }

    /** Lets time pass in 20 ms steps, running the main thread and the services, until true. */
    public void await(Callable<Boolean> condition) throws Exception {
        // The limit is 20 s of real time; the shadow clock moves only through advanceBy and so
        // cannot end the wait.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Run before the condition is checked, so slices whose events fell due at the last
            // step are already in heard().
            speakerCaughtUp(deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // Intents started by the work just idled are delivered in the same round.
            deliverCommands();
            // The condition is checked before any time passes, so a condition that already holds
            // returns without moving the clock.
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each round moves the shadow clock by 20 ms; the short real sleep gives the
            // recorder's and player's threads real time to run.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    public void pass(long millis) throws Exception {
        // Since the check comes before each step, pass(100) returns on the round after the fifth
        // 20 ms step.
        long end = SystemClock.uptimeMillis() + millis;
        await(() -> SystemClock.uptimeMillis() >= end);
    }

    /**
     * The app's player runs on a looper thread of its own, which the clock only wakes: waits until
     * that thread has run what was due by now, so the speaker has heard what the playback passed.
     */
    private void speakerCaughtUp(long deadline) throws InterruptedException {
        // Read once, because the field can switch to a newer player while this runs.
        ShadowMediaPlayer speaker = mSpeaker;
        Handler handler = speaker != null ? speaker.getHandler() : null;
        CountDownLatch ran = new CountDownLatch(1);
        // Only a handler on a separate looper needs this; the main looper is idled by await()
        // itself.
        if (handler != null && handler.getLooper() != Looper.getMainLooper()
                && handler.post(ran::countDown)) {
            // A looper that quits drops the post, and its thread ends.
            while (!ran.await(1, TimeUnit.MILLISECONDS)
                    && handler.getLooper().getThread().isAlive()
                    && System.currentTimeMillis() < deadline) {
            }
        }
    }

    /** The running player service, or null. */
    public MediaPlayerService playerService() {
        return mPlayer != null ? mPlayer.get() : null;
    }

    public static PlayerStatus player() {
        // Reads the status from the app's model, not from the service, so it also works when no
        // player service is running.
        return AuReApp.getModel().getPlayerModel().getPlayerInfo().getStatus();
    }

    /** The samples the speaker played so far. */
    public synchronized short[] heard() {
        return mHeard.clone();
    }

    /** Positions of the recording rows of the list, from the top; headers left out. */
    public static List<Integer> audioRows(ListView list) {
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Every item must be a TimelineEntry or the cast throws; a type of -1 marks a header
            // row.
            if (((TimelineEntry) list.getItemAtPosition(i)).getType() != -1) {
                rows.add(i);
            }
        }
        return rows;
    }

    /** The text a notification's own layout shows in the given view. */
    public String notificationText(Notification notification, int id) {
        // Inflates the RemoteViews into a throwaway FrameLayout, so the text comes from the layout
        // the notification itself carries.
        return ((TextView) notification.contentView.apply(mApp, new FrameLayout(mApp))
                .findViewById(id)).getText().toString();
    }

    private static Entry newEntry(Entry last) {
        Entry entry = AuReApp.getModel().getEntryModel().getLastEntry();
        // Relies on Entry.equals; null both when there is no entry yet and when the last one is
        // still the old one.
        return entry != null && !entry.equals(last) ? entry : null;
    }

    private static RecorderStatus recorder() {
        return AuReApp.getModel().getRecorderModel().getRecorderInfo().getStatus();
    }

    /** Started intents go to their service; the player's is created and destroyed as needed. */
    private void deliverCommands() {
        Intent sent;
        // Drains every queued start request, including those added by the commands delivered in
        // this same loop.
        while ((sent = shadowOf(mApp).getNextStartedService()) != null) {
            if (sent.getExtras() == null) {
                continue; // Robolectric lists bindService intents here too; they start nothing.
            }
            // Writing the intent to a Parcel and reading it back gives the service a separately
            // built Intent, as crossing processes does, so extras that cannot be parcelled fail
            // here.
            Parcel parcel = Parcel.obtain();
            sent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent received = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            // Any intent not addressed to the player goes to the recorder service.
            Service service = mRecorder;
            if (MediaPlayerService.class.getName().equals(sent.getComponent().getClassName())) {
                // A player that stopped itself is replaced by a new one before it is given this
                // command.
                destroyStoppedPlayer();
                if (mPlayer == null) {
                    // Bindable before onCreate, which tells the app's player API to bind.
                    mPlayer = Robolectric.buildService(MediaPlayerService.class);
                    bindable(mPlayer.get());
                    mPlayer.create();
                }
                service = mPlayer.get();
            }
            // Flags are always 0; the id increments across both services.
            service.onStartCommand(received, 0, ++mStartId);
        }
        // Also run after the loop, so a player that stopped itself during these commands is gone
        // within the same await round, which record() waits for.
        destroyStoppedPlayer();
    }

    /** A service that stopped itself is destroyed before it gets another command. */
    private void destroyStoppedPlayer() {
        // isStoppedBySelf is true once the service has called stopSelf; destroy() then runs its
        // onDestroy.
        if (mPlayer != null && shadowOf(mPlayer.get()).isStoppedBySelf()) {
            mPlayer.destroy();
            mPlayer = null;
        }
    }

    private void bindable(Service service) {
        // Intents are matched on the component alone, so any bindService for this class receives
        // the binder from onBind(null).
        ComponentName name = new ComponentName(mApp, service.getClass());
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, service.onBind(null));
    }

    /** Plays a recorded file (mono, 44.1 kHz): each 100 ms are heard once playback passes them. */
    private ShadowMediaPlayer.MediaInfo speaker(DataSource source) {
        for (String path : mFiles) {
            if (DataSource.toDataSource(path).equals(source)) {
                short[] samples = read(path);
                // Truncates to whole milliseconds: 44100 samples give 1000 ms, 88200 give 2000 ms,
                // and 44101 still give 1000 ms.
                int duration = (int) (samples.length * 1000L / 44100);
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 0);
                // Starts from an empty event map, so only the slice events below are scheduled.
                info.events.clear();
                for (int ms = 0; ms < duration; ms += 100) {
                    // Sample index is ms * 44.1: the slice at 100 ms starts at 4410. The last
                    // slice runs to the end of the array, so samples lost to truncation are still
                    // heard; with 44100 samples the last slice spans 39690 to 44100.
                    short[] slice = Arrays.copyOfRange(samples, ms * 441 / 10,
                            ms + 100 >= duration ? samples.length : (ms + 100) * 441 / 10);
                    // Each slice is heard at the end of its 100 ms and the last one at the
                    // duration, so playing once to the end hears the file exactly.
                    info.scheduleEventAtOffset(Math.min(ms + 100, duration), (p, s) -> hear(slice));
                }
                return info;
            }
        }
        return null;
    }

    /**
     * Robolectric's MediaPlayer, running one series of playback events at a time, as Android plays
     * one stream. Robolectric's schedules the next playback event after each event it handles on
     * the player's looper, the prepared and seek-complete ones too, and keeps the one already
     * scheduled. When the app's start() comes before those (its play command arrived while the
     * player was being prepared), two or three series run, the first from before the seek, and
     * each 100 ms is heard more than once.
     */
    @Implements(android.media.MediaPlayer.class)
    public static class Speaker extends ShadowMediaPlayer {
        /**
         * The playback event most recently scheduled; null until the first one.
         */
        private MediaEvent mNext;

        @Override
        public void postEventDelayed(MediaEvent event, long delay) {
            // Only the slice events from the media info are tracked; other player events pass
            // straight through.
            if (getMediaInfo().events.containsValue(event)) {
                if (mNext != null) {
                    // Removing the pending message that carries the previous playback event leaves
                    // at most one series queued.
                    getHandler().removeMessages(MEDIA_EVENT, mNext);
                }
                mNext = event;
            }
            super.postEventDelayed(event, delay);
        }
    }

    private static short[] read(String path) {
        try {
            return HostMedia.readSamples(new File(path));
        } catch (IOException e) {
            // Wrapped unchecked, so speaker(), used as the media-info provider, needs no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    private synchronized void hear(short[] slice) {
        // Grows by one copy per slice; the array is never handed out, since heard() returns a
        // clone.
        mHeard = Arrays.copyOf(mHeard, mHeard.length + slice.length);
        System.arraycopy(slice, 0, mHeard, mHeard.length - slice.length, slice.length);
    }
}

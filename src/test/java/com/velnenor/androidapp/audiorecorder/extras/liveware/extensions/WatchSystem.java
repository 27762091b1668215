/*
 * Stands in for the Android system under the watch tests and builds on Robolectric's emulation.
 * The constructor grants permissions, mounts storage, installs a microphone source and a media
 * info provider, and creates the recorder service. service() keeps one created controller per
 * class name and registers its binder, so binds reach that same instance. pump() idles the main
 * looper and then creates and starts every service and activity the app asked for, repeating until
 * none is left, and drops a player service that stopped itself. waitUntil, pass and waitForScreen
 * loop over pump while advancing the emulated clock, and awaitRecording checks the saved samples.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.FileOpsTesting;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.service.mediaplayer.MediaPlayerService;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionPreference;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.AudioRecorderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

/**
 * Android's part in the watch tests: permissions granted on the phone, mounted storage, a
 * microphone giving {@link #SAMPLE}, a speaker, and the system starting and binding what the app
 * starts. Tests list the {@link HostMedia} shadows and draw natively (screens differ by colour).
 */
public final class WatchSystem {

    /**
     * Every sample the fake microphone returns. awaitRecording requires each sample of the saved
     * WAV to equal it.
     */
    public static final short SAMPLE = 1234;

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Controllers keyed by service class name, one per class. A service therefore keeps its state
     * across starts until destroyStoppedPlayer removes it.
     */
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    /**
     * Incremented before each onStartCommand, so start ids run 1, 2, 3 and so on.
     */
    private int mStartId;

    public WatchSystem() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        shadowOf(mApp).grantPermissions(permissions);
        // Records the same permissions as already requested in the app's PermissionPreference, as
        // well as granting them.
        new PermissionPreference(mApp).setPermissionRequested(permissions);
        FileOpsTesting.mountStorage();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                // A microphone hands out its samples in real time, 10 ms of them at a time.
                LockSupport.parkNanos(10_000_000L);
                // Each read returns at most 441 samples. With the 10 ms pause this paces the
                // source at 44,100 samples a second, and a caller wanting more simply reads again.
                int count = Math.min(size, 441);
                Arrays.fill(buffer, offset, offset + count, SAMPLE);
                return count;
            }
        });
        // Every media source reports a 60,000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Created up front, so its binder is registered before the app first binds to it.
        service(AudioRecorderService.class);
    }

    /** The service of a class, created and bindable from first use. */
    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = mServices.get(serviceClass.getName());
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass).create();
            mServices.put(serviceClass.getName(), controller);
            Intent bind = new Intent().setComponent(new ComponentName(mApp, serviceClass));
            // Registers this instance's binder for the component, so the app's bindService
            // connects to the same service that onStartCommand is called on below.
            shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind,
                    bind.getComponent(), controller.get().onBind(bind));
        }
        return serviceClass.cast(controller.get());
    }

    /** Runs the main thread; starts the services (intents through a Parcel) and activities. */
    public void pump() throws Exception {
        Intent service;
        Intent activity;
        do {
            // Idling runs queued main-thread work, which may itself start more services or
            // activities, so the queues are read only afterwards.
            shadowOf(Looper.getMainLooper()).idle();
            service = shadowOf(mApp).getNextStartedService();
            activity = shadowOf(mApp).getNextStartedActivity();
            if (service != null && service.getAction() != null) { // binds are listed too
                // The intent is written to a Parcel and read back, so the service receives a
                // rebuilt copy rather than the app's own Intent object.
                Parcel parcel = Parcel.obtain();
                service.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                // A player that stopped itself is removed before dispatching, so this start
                // creates a fresh MediaPlayerService.
                destroyStoppedPlayer();
                service(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class))
                        .onStartCommand(Intent.CREATOR.createFromParcel(parcel), 0, ++mStartId);
                parcel.recycle();
            }
            if (activity != null && activity.getComponent() != null) {
                // setup() takes the activity through create, start and resume to visible, using
                // the started intent.
                Robolectric.buildActivity(Class.forName(activity.getComponent().getClassName())
                        .asSubclass(Activity.class), activity).setup();
            }
        } while (service != null || activity != null);
        destroyStoppedPlayer();
    }

    /** Android destroys the player service once it stops itself; a later start makes a new one. */
    private void destroyStoppedPlayer() {
        ServiceController<? extends Service> player =
                mServices.get(MediaPlayerService.class.getName());
        // isStoppedBySelf becomes true once the service has called stopSelf.
        if (player != null && shadowOf(player.get()).isStoppedBySelf()) {
            mServices.remove(MediaPlayerService.class.getName()).destroy();
        }
    }

    /** Lets 20 ms pass at a time, pumping, until the condition holds (a minute at most). */
    public void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline, separate from the emulated clock that is advanced below.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            pump();
            if (condition.call()) {
                return;
            }
            // The condition is always checked once more before the timeout can fail the test.
            assertTrue("Timed out waiting for " + what, System.currentTimeMillis() < end);
            // Advances the emulated clock by 20 ms so delayed messages and uptime checks move on.
            // The real 10 ms sleep gives work on other threads time to run.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Lets the given time pass on the app's clock. */
    public void pass(long millis) throws Exception {
        // The deadline is on the emulated uptime clock. Each waitUntil round adds 20 ms, so
        // pass(1000) takes about 50 rounds.
        final long end = SystemClock.uptimeMillis() + millis;
        waitUntil(millis + " ms", () -> SystemClock.uptimeMillis() >= end);
    }

    /** Waits until the last image a host got shows a screen of the colour. */
    public void waitForScreen(String what, List<byte[]> images, int color) throws Exception {
        // Only the latest image counts, so an earlier image of the same colour does not end the
        // wait.
        waitUntil(what + " screen",
                () -> !images.isEmpty() && isColor(images.get(images.size() - 1), color));
    }

    /** Whether a screen's bottom middle has the colour, give or take 16-bit rounding. */
    public static boolean isColor(byte[] png, int color) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        // Samples one pixel, centred horizontally and 4 rows above the bottom edge. On a 220 by
        // 176 display that is (110, 172).
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 4);
        // Each channel may differ by up to 8. For 0xA00000, for example, red must be between 0x98
        // and 0xA8, and green and blue at most 8.
        return Math.abs(Color.red(pixel) - Color.red(color)) <= 8
                && Math.abs(Color.green(pixel) - Color.green(color)) <= 8
                && Math.abs(Color.blue(pixel) - Color.blue(color)) <= 8;
    }

    public static RecorderStatus status() {
        return AuReApp.getModel().getRecorderModel().getRecorderInfo().getStatus();
    }

    /** Waits for the recording's entry row; its WAV file holds the microphone's samples. */
    public Entry awaitRecording() throws Exception {
        // Both must hold: the recorder has stopped and the entry model has a last entry.
        waitUntil("the recording's entry", () -> status() == RecorderStatus.STOPPED
                && AuReApp.getModel().getEntryModel().getLastEntry() != null);
        Entry entry = AuReApp.getModel().getEntryModel().getLastEntry();
        short[] samples = HostMedia.readSamples(
                AuReApp.getModel().getInternalPublicModel().getFile(entry));
        // The entry's name is the failure message, so a wrong name or an empty file shows which
        // entry it was.
        assertTrue(entry.getName(), entry.getName().endsWith(".wav") && samples.length > 0);
        // Every sample must be SAMPLE, so the file holds only what the fake microphone produced.
        for (short sample : samples) {
            assertEquals(SAMPLE, sample);
        }
        return entry;
    }
}

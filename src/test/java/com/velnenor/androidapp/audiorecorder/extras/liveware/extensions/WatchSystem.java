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
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.service.mediaplayer.MediaPlayerService;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionPreference;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.AudioRecorderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Plays Android's part for the watch tests: it grants the recording permissions, mounts the
 * shared storage, gives the microphone a constant sample and the speaker a minute of sound,
 * starts the services and activities the app starts (intents through a Parcel), hands out the
 * binders of the app's bound services, and waits for the app's background threads. Tests using
 * it list the {@link HostMedia} shadows, as the recordings' save checks read the files through
 * them, and draw natively, as the watch screens are checked by their colour.
 */
public final class WatchSystem {

    /** The sample the microphone gives. */
    public static final short SAMPLE = 1234;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> mServices =
            new HashMap<String, ServiceController<? extends Service>>();
    private int mStartId;

    public WatchSystem() {
        // The user granted the app's permissions on the phone before using a watch.
        String[] permissions = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        shadowOf(mApp).grantPermissions(permissions);
        new PermissionPreference(mApp).setPermissionRequested(permissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                sleep(5);
                java.util.Arrays.fill(buffer, offset, offset + size, SAMPLE);
                return size;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        service(AudioRecorderService.class);
    }

    /**
     * The service of a class, created on first use; its binder is offered before the main thread
     * runs again, so binds the service's creation asks for reach it.
     */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = mServices.get(serviceClass.getName());
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass).create();
            mServices.put(serviceClass.getName(), controller);
            ComponentName name = new ComponentName(mApp, serviceClass);
            Intent bind = new Intent().setComponent(name);
            shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind, name,
                    controller.get().onBind(bind));
        }
        return (T) controller.get();
    }

    /** Runs what is due on the main thread and delivers started services and activities. */
    public void pump() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(mApp).getNextStartedService();
            Intent activity = shadowOf(mApp).getNextStartedActivity();
            if (service == null && activity == null) {
                break;
            }
            if (service != null && service.getAction() != null) {
                // Android hands the intent over through a Parcel; Robolectric also lists binds.
                Parcel parcel = Parcel.obtain();
                service.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                Intent received = Intent.CREATOR.createFromParcel(parcel);
                parcel.recycle();
                Service target = service(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class));
                System.out.println("DELIVER " + received.getAction() + " to " + target + " player=" + AuReApp.getModel().getPlayerModel().getPlayerInfo().getStatus());
                target.onStartCommand(received, 0, ++mStartId);
            }
            if (activity != null && activity.getComponent() != null) {
                Robolectric.buildActivity(Class.forName(activity.getComponent().getClassName())
                        .asSubclass(Activity.class), activity).setup();
            }
        }
        // The player service ends once it stopped itself, as on Android.
        ServiceController<? extends Service> player =
                mServices.get(MediaPlayerService.class.getName());
        if (player != null && shadowOf(player.get()).isStoppedBySelf()) {
            System.out.println("DESTROY player " + player.get() + " player=" + AuReApp.getModel().getPlayerModel().getPlayerInfo().getStatus());
            mServices.remove(MediaPlayerService.class.getName());
            player.destroy();
        }
    }

    /**
     * Lets time pass in steps of 20 ms, pumping, until the condition holds; fails after a minute
     * of real time (the first use of a framework class can take Robolectric seconds on a busy
     * machine).
     */
    public void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            pump();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            sleep(10);
        }
    }

    /** Lets the given time pass on the app's clock, as {@link #waitUntil} does. */
    public void pass(long millis) throws Exception {
        final long end = SystemClock.uptimeMillis() + millis;
        waitUntil(millis + " ms", () -> SystemClock.uptimeMillis() >= end);
    }

    /** Waits until the last of the images a watch host got shows a screen of the colour. */
    public void waitForScreen(String what, List<byte[]> images, int color) throws Exception {
        waitUntil(what + " screen", () -> !images.isEmpty()
                && isColor(images.get(images.size() - 1), color));
    }

    /**
     * Tells whether the bottom middle of a screen image has the colour, give or take the
     * rounding of a 16-bit screen.
     */
    public static boolean isColor(byte[] png, int color) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 4);
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((pixel >> shift) & 0xFF) - ((color >> shift) & 0xFF)) > 8) {
                return false;
            }
        }
        return true;
    }

    /** The recorder's status. */
    public static RecorderStatus status() {
        return AuReApp.getModel().getRecorderModel().getRecorderInfo().getStatus();
    }

    /**
     * Waits for the recording to be saved, as a recording from the phone is: its row in the
     * entries and a WAV file holding the microphone's samples.
     *
     * @return the recording's entry.
     */
    public Entry awaitRecording() throws Exception {
        waitUntil("the recording's entry", () -> status() == RecorderStatus.STOPPED
                && AuReApp.getModel().getEntryModel().getLastEntry() != null);
        Entry entry = AuReApp.getModel().getEntryModel().getLastEntry();
        File file = AuReApp.getModel().getInternalPublicModel().getFile(entry);
        assertEquals(AudioFormat.WAV, entry.getFormat());
        assertEquals(file.getName(), entry.getName());
        short[] samples = HostMedia.readSamples(file);
        assertTrue("samples recorded", samples.length > 0);
        for (short sample : samples) {
            assertEquals(SAMPLE, sample);
        }
        return entry;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

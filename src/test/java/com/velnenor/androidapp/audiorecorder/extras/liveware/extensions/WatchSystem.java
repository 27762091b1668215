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
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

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

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Plays Android's part for the watch tests: it grants the recording permissions, mounts the
 * shared storage, gives the microphone a constant sample, starts the services and activities the
 * app starts (one instance each, kept for the test), hands out the binders of the app's bound
 * services, and waits for the app's background threads. Tests using it list the
 * {@link HostMedia} shadows, as the recordings' save checks read the files through them.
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
        service(AudioRecorderService.class);
        service(MediaPlayerService.class);
    }

    /** The service of a class, created (and its binder offered) on first use. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = mServices.get(serviceClass.getName());
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass).create();
            mServices.put(serviceClass.getName(), controller);
            ComponentName name = new ComponentName(mApp, serviceClass);
            shadowOf(mApp).setComponentNameAndServiceForBindService(name,
                    controller.get().onBind(new Intent().setComponent(name)));
        }
        return (T) controller.get();
    }

    /** Runs what is due on the main thread and delivers started services and activities. */
    @SuppressWarnings("unchecked")
    public void pump() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(mApp).getNextStartedService();
            Intent activity = shadowOf(mApp).getNextStartedActivity();
            if (service == null && activity == null) {
                return;
            }
            if (service != null && service.getAction() != null) {
                // Android hands the intent over through a Parcel; Robolectric also lists binds.
                Parcel parcel = Parcel.obtain();
                service.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                service = Intent.CREATOR.createFromParcel(parcel);
                parcel.recycle();
                try {
                    Class<? extends Service> c = (Class<? extends Service>)
                            Class.forName(service.getComponent().getClassName());
                    service(c);
                    ServiceController<? extends Service> controller = mServices.get(c.getName());
                    controller.withIntent(service).startCommand(0, ++mStartId);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            if (activity != null && activity.getComponent() != null) {
                try {
                    Robolectric.buildActivity(Class.forName(activity.getComponent().getClassName())
                            .asSubclass(Activity.class), activity).setup();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * Pumps until the condition holds; fails after a minute (the first use of a framework class
     * can take Robolectric seconds on a busy machine).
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
            sleep(20);
        }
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

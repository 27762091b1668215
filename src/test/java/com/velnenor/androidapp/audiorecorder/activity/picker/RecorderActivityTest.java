/*
 * Drives RecorderActivity as a calling app's RECORD_SOUND_ACTION request would. open resolves the
 * intent through the manifest and brings the screen to its stopped state. record and stop click
 * the buttons and forward the service intents by hand, and the results are checked against
 * HostAmr's bytes and durations. The real AudioRecorderService is built per test and bound
 * directly, while deliverCommands does what startService would, parcelling each intent. Reads
 * through RecorderProvider run on a separate thread with the caller's uid, so HostUriGrants
 * decides whether they are allowed.
 */
package com.velnenor.androidapp.audiorecorder.activity.picker;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.FileOpsTesting;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.HostMicrophone;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.content.RecorderProvider;
import com.velnenor.androidapp.audiorecorder.shared.media.RemainingSpaceHandler;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.AudioRecorderService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.IntUnaryOperator;

/**
 * Another app asks for a recording with RECORD_SOUND_ACTION: the picker records through the real
 * recorder service from a microphone giving known samples (AMR from the host's codec, HostAmr)
 * and answers with a content URI that content.RecorderProvider serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAmr.Extractor.class, HostAmr.Retriever.class, HostMedia.Scanner.class,
        HostUriGrants.Grants.class})
public class RecorderActivityTest {

    // Name, size and duration, in this order; the tests look up the columns by index into this
    // array.
    private static final String[] COLUMNS = {MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION};

    /** What the microphone gives: samples from -1000 to 999, in steps of 37. */
    private static final IntUnaryOperator SAMPLES = i -> (i * 37) % 2000 - 1000;

    /** The uid of the calling app. */
    private static final int CALLER = Process.myUid() + 1;

    private final HostMicrophone mMic = new HostMicrophone();
    private Application mApp;
    private AudioRecorderService mService;
    private int mStartId;
    private ActivityController<RecorderActivity> mController;

    // The microphone source and the AMR encoder are set before any test records. Registering the
    // built service's binder makes the activity's bindService reach this same instance, which
    // deliverCommands then hands the start intents.
    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        FileOpsTesting.mountStorage();
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowAudioRecord.setSource(mMic);
        HostAmr.install();
        mService = Robolectric.buildService(AudioRecorderService.class).create().get();
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, AudioRecorderService.class), mService.onBind(null));
    }

    // A test may end mid-recording, so the recording is stopped through the API, the command
    // forwarded and STOPPED awaited before the activity is destroyed. Clearing the source and the
    // codecs keeps the next test from inheriting them.
    @After
    public void tearDown() throws Exception {
        if (status() != RecorderStatus.STOPPED) {
            AuReApp.getAudioRecorderAPI().stop();
            deliverCommands();
            awaitStatus(RecorderStatus.STOPPED);
        }
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        ShadowAudioRecord.clearSource();
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void recordStopDone_givesTheCallerAUriToTheRecording() throws Exception {
        RecorderActivity activity = open(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
        // 16000 samples are 100 frames: a 3206-byte file (the 6-byte header plus 100 × 32 bytes)
        // lasting 2000 ms.
        short[] samples = mMic.feed(16000, SAMPLES);
        record(activity);
        // The foreground notification's tap intent must lead back to the picker activity.
        Intent tap = shadowOf(shadowOf(mService).getLastForegroundNotification().contentIntent)
                .getSavedIntent();
        assertEquals(RecorderActivity.class.getName(), tap.getComponent().getClassName());
        stop(activity);
        click(activity, R.id.button_done);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        byte[] expected = HostAmr.encode(samples);
        ContentResolver resolver = mApp.getContentResolver();
        try (Cursor cursor = resolver.query(uri, COLUMNS, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            String name = cursor.getString(cursor.getColumnIndex(COLUMNS[0]));
            assertEquals(AuReApp.getModel().getEntryModel().getLastEntry().getName(), name);
            assertTrue(name, name.endsWith(".amr"));
            assertEquals(expected.length, cursor.getLong(cursor.getColumnIndex(COLUMNS[1])));
            assertEquals(16000 / HostAmr.FRAME_SAMPLES * HostAmr.FRAME_MILLIS,
                    cursor.getLong(cursor.getColumnIndex(COLUMNS[2])));
        }
        // Before the grant the caller's read fails; FutureTask wraps the provider's
        // SecurityException in an ExecutionException.
        try {
            read(resolver, uri);
            fail("read without the grant");
        } catch (ExecutionException refused) {
            assertTrue(refused.getCause() instanceof SecurityException);
        }
        // The result carries the read flag and the provider grants URIs, so delivering it records
        // the caller's grant, and the same read then returns the whole file.
        HostUriGrants.deliver(mApp, shadowOf(activity).getResultIntent(), CALLER);
        assertArrayEquals(expected, read(resolver, uri));
    }

    @Test
    public void recordStopDiscard_cancels() throws Exception {
        RecorderActivity activity = open(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
        mMic.feed(8000, SAMPLES);
        record(activity);
        stop(activity);
        click(activity, R.id.button_discard);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void callersSizeLimit_stopsTheRecording_noLimitMeansTheFormatsMaximum()
            throws Exception {
        // 3000 bytes of AMR at 12.2 kbit/s last 2 s; the space checks come every 5 s.
        RecorderActivity activity = open(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                .putExtra(MediaStore.EXTRA_SIZE_LIMIT, 3000L));
        // 8000 samples are 50 frames, a 1606-byte file. The length check below shows that stopping
        // at the limit kept every fed frame.
        short[] samples = mMic.feed(8000, SAMPLES);
        record(activity);
        // One tick, five seconds of clock, must be enough for the 3000-byte limit to stop the
        // recording.
        tickSpaceChecks(1);
        awaitDoneBar(activity);

        assertEquals(RecorderStatus.STOPPED, status());
        Entry entry = AuReApp.getModel().getEntryModel().getLastEntry();
        assertEquals(HostAmr.encode(samples).length,
                AuReApp.getModel().getInternalPublicModel().getFile(entry).length());
        mController.pause().stop().destroy();

        // No limit (zero): the format's maximum applies.
        activity = open(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
        mMic.feed(8000, SAMPLES);
        record(activity);
        // Fifteen seconds of checks pass and the recording still runs, since no limit was given.
        tickSpaceChecks(3);
        assertEquals(RecorderStatus.RECORDING, status());
    }

    @Test
    public void countdown_showsTheTimeTheLimitLeavesAndFollowsTheRecording() throws Exception {
        // 30500 bytes of AMR at 12.2 kbit/s last 20 s; EXTRA_MAX_BYTES comes before
        // EXTRA_SIZE_LIMIT.
        RecorderActivity activity = open(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                .putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 30500L)
                .putExtra(MediaStore.EXTRA_SIZE_LIMIT, 99999L));
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.final_countdown);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // 30500 bytes at 1525 bytes a second (12.2 kbit/s) are 20 s, so the bar counts 20 seconds
        // and the end time shows 00:00:20.
        assertEquals(20, bar.getMax());
        assertEquals("00:00:20", text(activity, R.id.end_time));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.recording_time).getVisibility());
        mMic.feed(16000, SAMPLES);
        record(activity);
        // 16000 samples are 2 s of audio, so the bar reaches 2 once the recorder has read them
        // all.
        waitFor(() -> bar.getProgress() == 2);
        assertEquals("00:00:02", text(activity, R.id.start_time));
        stop(activity);
        mController.pause().stop().destroy();

        // Without a limit the countdown and the end time are hidden and the plain timer shows.
        activity = open(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.final_countdown).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.end_time).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recording_time).getVisibility());
    }

    @Test
    public void provider_servesReadsOfKnownEntriesOnly() throws Exception {
        RecorderActivity activity = open(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
        mMic.feed(8000, SAMPLES);
        record(activity);
        stop(activity);
        Uri uri = RecorderProvider.getEntryUri(AuReApp.getModel().getEntryModel().getLastEntry());
        ContentResolver resolver = mApp.getContentResolver();

        assertEquals("audio/amr", resolver.getType(uri));
        try {
            resolver.openFileDescriptor(uri, "rw");
            fail("written through the provider");
        } catch (UnsupportedOperationException expected) {
            // only "r" is served
        }
        // A URI for an unknown entry, made by appending a digit to the known one: the type is
        // null, the cursor empty, and opening it throws FileNotFoundException.
        Uri unknown = Uri.parse(uri + "1");
        assertNull(resolver.getType(unknown));
        try (Cursor cursor = resolver.query(unknown, COLUMNS, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        // A deleted recording is reported as missing, not as a crash of the provider.
        try {
            resolver.openFileDescriptor(unknown, "r");
            fail("opened an unknown entry");
        } catch (FileNotFoundException expected) {
            // no such entry
        }
    }

    // Resolving the request through the package manager checks that the manifest sends
    // RECORD_SOUND_ACTION to RecorderActivity. The component is then set explicitly, so the
    // controller starts exactly that class.
    private RecorderActivity open(Intent request) throws Exception {
        ActivityInfo info = mApp.getPackageManager().resolveActivity(request, 0).activityInfo;
        assertEquals(RecorderActivity.class.getName(), info.name);
        request.setComponent(new ComponentName(info.packageName, info.name));
        mController = Robolectric.buildActivity(RecorderActivity.class, request).setup();
        RecorderActivity activity = mController.get();
        shadowOf(Looper.getMainLooper()).idle();
        // A new user: the screen asks for the permissions, the user goes on, the system grants.
        DialogFragment ask = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("RequestPermissionDialog");
        // The dialog shows only for a user who was not asked before. The all-zero result array
        // reads as PERMISSION_GRANTED for every permission, since that constant is 0.
        if (ask != null) {
            ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                    .performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.PermissionsRequest asked =
                    shadowOf(activity).getLastRequestedPermission();
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[asked.requestedPermissions.length]);
        }
        // The first load of the recorder's state puts the screen in its stopped state.
        waitFor(() -> text(activity, R.id.recording_time).equals("00:00:00"));
        return activity;
    }

    // Robolectric's startService only queues the intent, so deliverCommands hands it to the
    // service. Waiting for the stop button and for the microphone to drain means every fed sample
    // has been read before the test goes on.
    private void record(RecorderActivity activity) throws Exception {
        click(activity, R.id.record_button);
        deliverCommands();
        View stop = activity.findViewById(R.id.stop_button);
        waitFor(stop::isEnabled);
        waitFor(mMic::isDrained);
    }

    // Returns only once the flipper shows child 2, the bar that holds the Done and Discard
    // buttons.
    private void stop(RecorderActivity activity) throws Exception {
        click(activity, R.id.stop_button);
        deliverCommands();
        awaitDoneBar(activity);
    }

    private void awaitDoneBar(RecorderActivity activity) throws Exception {
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.view_flipper);
        waitFor(() -> flipper.getDisplayedChild() == 2);
    }

    private static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the file as the calling app does; its call arrives on a binder thread, not on the
     * main thread, with the caller's uid.
     */
    private static byte[] read(ContentResolver resolver, Uri uri) throws Exception {
        // The new thread takes the caller's identity, leaving the main thread's identity as it
        // was. call.get rethrows any failure wrapped in an ExecutionException.
        FutureTask<byte[]> call = new FutureTask<>(() -> {
            ShadowBinder.setCallingIdentityForCurrentThread(
                    ShadowBinder.CallingIdentity.newBuilder().setUid(CALLER).build());
            try (ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "r");
                 FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
                return in.readAllBytes();
            }
        });
        new Thread(call, "binder").start();
        return call.get();
    }

    /**
     * Lets the given number of the recorder's five-second space checks run: the clock moves on
     * and the checks' own thread runs what is due.
     */
    private static void tickSpaceChecks(int count) throws Exception {
        // Only the loopers of threads named "Tick" or after RemainingSpaceHandler are idled; other
        // background loopers keep their queues. The closing 200 ms sleep gives other threads time
        // after the last tick.
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                String name = looper.getThread().getName();
                if (name.equals("Tick") || name.equals(RemainingSpaceHandler.class.getName())) {
                    try {
                        shadowOf(looper).idle();
                    } catch (IllegalStateException quitting) {
                        // a screen updater that just stopped
                    }
                }
            }
        }
        Thread.sleep(200);
    }

    /**
     * Hands the intents sent to the recorder service over to it, as Android does: through a
     * Parcel. The first may still be on its way from a background thread; the player's (stopped
     * before a recording starts) are left out.
     */
    private void deliverCommands() throws Exception {
        // Polls every 10 ms until at least one intent for AudioRecorderService was found, failing
        // after 10 s. Intents for other services are taken off the queue and dropped. Each
        // delivered intent goes through writeToParcel and createFromParcel, so the service sees
        // only what survives parcelling, and start ids count up from 1 across the test.
        boolean delivered = false;
        long deadline = System.currentTimeMillis() + 10000;
        while (!delivered) {
            assertTrue("no command", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent sent; (sent = shadowOf(mApp).getNextStartedService()) != null; ) {
                if (sent.getComponent().getClassName()
                        .equals(AudioRecorderService.class.getName())) {
                    Parcel parcel = Parcel.obtain();
                    sent.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);
                    mService.onStartCommand(Intent.CREATOR.createFromParcel(parcel), 0,
                            ++mStartId);
                    parcel.recycle();
                    delivered = true;
                }
            }
            Thread.sleep(10);
        }
        // A last idle runs any main-thread work that the service posted while handling the
        // commands.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecorderStatus status() {
        return AuReApp.getModel().getRecorderModel().getRecorderInfo().getStatus();
    }

    private static void awaitStatus(RecorderStatus status) throws Exception {
        waitFor(() -> status() == status);
    }
}

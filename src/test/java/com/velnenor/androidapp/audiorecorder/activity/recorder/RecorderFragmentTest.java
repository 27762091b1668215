package com.velnenor.androidapp.audiorecorder.activity.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.dialog.mictest.MicTestDialogFragment;
import com.velnenor.androidapp.audiorecorder.activity.dialog.mode.ModeDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.quality.QualityDialog;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionPreference;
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
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.nio.file.Files;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The Recorder tab of the real MainActivity, used as a user does: its buttons and dialogs drive
 * the real recorder service (its commands handed over through a Parcel, as Android does), and
 * the microphone gives known samples.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class RecorderFragmentTest {

    private static final int METER_0 = R.drawable.volume_meter_stereo_0;

    private final Microphone mMic = new Microphone();
    private Application mApp;
    private AudioRecorderService mService;
    private int mStartId;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The user has granted the app's permissions when it asked for them before.
        String[] permissions = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(mApp).grantPermissions(permissions);
        new PermissionPreference(mApp).setPermissionRequested(permissions);
        ShadowAudioRecord.setSource(mMic);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mService = Robolectric.buildService(AudioRecorderService.class).create().get();
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, AudioRecorderService.class), mService.onBind(null));
        AuReApp.getModel().getSettingsModel().setShowTermsAndConditions(false);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // The event bus outlives the test; a stopped activity leaves it.
        mController.pause().stop().destroy();
        ShadowAudioRecord.clearSource();
        ShadowMediaCodec.clearCodecs();
        ShadowMediaCodecList.reset();
    }

    @Test
    public void recordPauseResumeStop_runsTimerAndMeterAndEndsInTheSavedRecordingsBar()
            throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "00:00:00".equals(text(R.id.recording_time)) ? true : null;
            }
        });
        // Stereo, the default mode: 88200 frames are two seconds at 44.1 kHz.
        short[] first = mMic.feed(2 * 88200);
        click(R.id.record_button);
        deliverCommands();
        awaitStatus(RecorderStatus.RECORDING);
        mMic.awaitDrained();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "00:00:02".equals(text(R.id.recording_time))
                        && level(R.id.volume_meter_left) != METER_0 ? true : null;
            }
        });
        assertEquals(View.GONE, view(R.id.record_button).getVisibility());

        click(R.id.pause_button);
        deliverCommands();
        awaitVisible(R.id.resume_button);
        assertEquals(METER_0, level(R.id.volume_meter_left));
        short[] second = mMic.feed(1000);
        click(R.id.resume_button);
        deliverCommands();
        awaitVisible(R.id.pause_button);
        mMic.awaitDrained();
        click(R.id.stop_button);
        deliverCommands();
        final ViewFlipper bar = (ViewFlipper) view(R.id.view_flipper);
        awaitChild(bar, 2);

        Entry entry = AuReApp.getModel().getEntryModel().getLastEntry();
        assertTrue(entry.getName(), entry.getName().endsWith(".wav"));
        assertEquals(entry.getSimpleName(), text(R.id.finished_recording_title));
        short[] expected = new short[first.length + second.length];
        System.arraycopy(first, 0, expected, 0, first.length);
        System.arraycopy(second, 0, expected, first.length, second.length);
        File file = AuReApp.getModel().getInternalPublicModel().getFile(entry);
        assertArrayEquals(expected, HostMedia.readSamples(file));
        assertEquals(View.VISIBLE, view(R.id.shortcut_rename_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.shortcut_delete_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.shortcut_play_button).getVisibility());
        // Transcription is off, so its shortcut is left out.
        assertEquals(View.GONE, view(R.id.shortcut_transcribe_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.record_button).getVisibility());

        // The bar goes by itself after ten seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, bar.getDisplayedChild());
    }

    @Test
    public void qualityAndModeDialogs_setTheFormatAndChannelsOfTheNextRecording()
            throws Exception {
        click(R.id.quality_layout);
        ListView list = dialogList(QualityDialog.TAG);
        // WAV, AAC 128, 64 and 32 kbit/s; AMR is for the watch only.
        assertEquals(4, list.getCount());
        assertEquals(0, list.getCheckedItemPosition());
        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment(QualityDialog.TAG));
        click(R.id.mode_layout);
        shadowOf(dialogList(ModeDialog.TAG)).performItemClick(1);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Medium".equals(text(R.id.quality_description))
                        && "Mono".equals(text(R.id.mode_description)) ? true : null;
            }
        });
        assertEquals(View.VISIBLE, view(R.id.volume_meter_mono).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.volume_meter_left).getVisibility());

        installAacEncoder();
        mMic.feed(8192);
        click(R.id.record_button);
        deliverCommands();
        awaitVisible(R.id.pause_button);
        mMic.awaitDrained();
        assertEquals("Medium", text(R.id.details_quality_title));
        assertEquals("Mono", text(R.id.details_mode_title));
        Entry entry = AuReApp.getModel().getRecorderModel().getRecorderInfo().getEntry();
        assertEquals(AudioFormat.AAC64, entry.getFormat());
        assertEquals(1, entry.getChannels());
        assertTrue(entry.getName(), entry.getName().endsWith(".aac"));
        // The file being written opens with an ADTS header: AAC at 44.1 kHz, one channel.
        byte[] aac = Files.readAllBytes(
                AuReApp.getModel().getInternalPublicModel().getFile(entry).toPath());
        assertEquals(0xFFF1, ((aac[0] & 0xFF) << 8) | (aac[1] & 0xFF));
        assertEquals(4, (aac[2] >> 2) & 0xF);
        assertEquals(1, ((aac[2] & 1) << 2) | ((aac[3] >> 6) & 3));
        click(R.id.stop_button);
        deliverCommands();
        awaitStatus(RecorderStatus.STOPPED);
    }

    @Test
    public void microphoneTest_showsTheLiveLevelAndWritesNoFile() throws Exception {
        mMic.feed(20000);
        MicTestDialogFragment.show(mActivity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        deliverCommands();
        awaitStatus(RecorderStatus.RECORDING);
        mMic.awaitDrained();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragment(MicTestDialogFragment.TAG))
                .getDialog();
        final ImageView left = (ImageView) dialog.findViewById(R.id.volumeMeterImageStereo);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(left.getDrawable()).getCreatedFromResId() != METER_0 ? true : null;
            }
        });
        // OK is only offered once the test has run for two seconds.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        deliverCommands();
        awaitStatus(RecorderStatus.STOPPED);

        assertNull(fragment(MicTestDialogFragment.TAG));
        assertNull(AuReApp.getModel().getEntryModel().getLastEntry());
        assertEquals(0, AuReApp.getModel().getInternalPublicModel().listFiles().getCount());
    }

    @Test
    public void microphoneTest_endsWithItsMessageWhenAWatchExtensionTakesTheRecorder()
            throws Exception {
        MicTestDialogFragment.show(mActivity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        deliverCommands();
        awaitStatus(RecorderStatus.RECORDING);
        // What a watch extension writes when it starts, off the main thread.
        final Operation extension = new Operation();
        extension.setOperationType(OperationType.EXTENSION_RUNNING);
        extension.setOperationStatus(OperationStatus.RUNNING);
        extension.setProviderType(ProviderType.PUBLIC);
        Entry none = new Entry();
        none.setProviderType(ProviderType.PUBLIC);
        extension.setUri(none.getUri());
        Thread watch = new Thread(new Runnable() {
            @Override
            public void run() {
                AuReApp.getModel().getOperationModel().insert(extension);
            }
        });
        watch.start();
        watch.join();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment("MicTestExtensionErrorDialog") != null ? true : null;
            }
        });
        assertNull(fragment(MicTestDialogFragment.TAG));
        deliverCommands();
        awaitStatus(RecorderStatus.STOPPED);
    }

    /** The views of the Recorder tab, the first page of MainActivity. */
    private View view(int id) {
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecorderFragment) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no Recorder tab");
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int level(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        assertTrue(view(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment fragment(String tag) {
        return mActivity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private ListView dialogList(String tag) {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) ((DialogFragment) fm.findFragmentByTag(tag)).getDialog()
                .findViewById(R.id.list);
    }

    private void awaitVisible(final int id) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(id).getVisibility() == View.VISIBLE ? true : null;
            }
        });
    }

    private static void awaitChild(final ViewFlipper flipper, final int child) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return flipper.getDisplayedChild() == child ? true : null;
            }
        });
    }

    /** The host's AAC encoder: an "OMX." codec that passes the samples through. */
    private static void installAacEncoder() {
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.host.aac")
                .setIsEncoder(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                        .newBuilder().setMediaFormat(aac).setIsEncoder(true).build()).build());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                        new ShadowMediaCodec.CodecConfig.Codec() {
                            @Override
                            public void process(ByteBuffer in, ByteBuffer out) {
                                out.put(in);
                            }
                        }));
    }

    /**
     * Hands the intents sent to the recorder service over to it through a Parcel; the first may
     * still be on its way from the background thread that starts the recording.
     */
    private void deliverCommands() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean delivered = false;
                Intent sent;
                while ((sent = shadowOf(mApp).getNextStartedService()) != null) {
                    // Recording stops the player first; it plays nothing here.
                    if (AudioRecorderService.class.getName()
                            .equals(sent.getComponent().getClassName())) {
                        Parcel parcel = Parcel.obtain();
                        sent.writeToParcel(parcel, 0);
                        parcel.setDataPosition(0);
                        mService.onStartCommand(Intent.CREATOR.createFromParcel(parcel), 0,
                                ++mStartId);
                        parcel.recycle();
                        delivered = true;
                    }
                }
                return delivered ? true : null;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitStatus(final RecorderStatus status) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AuReApp.getModel().getRecorderModel().getRecorderInfo().getStatus()
                        == status ? true : null;
            }
        });
    }

    private static <T> T await(Callable<T> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        T result;
        while ((result = condition.call()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Loaders and the screen's timer run by the clock, so it moves on while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return result;
    }

    /** The host's microphone: gives the samples fed to it, then nothing. */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private short[] mSamples = new short[0];
        private int mPosition;
        private boolean mDrained;

        synchronized short[] feed(int count) {
            mSamples = new short[count];
            for (int i = 0; i < count; i++) {
                mSamples[i] = (short) ((i * 37) % 2000 - 1000);
            }
            mPosition = 0;
            mDrained = false;
            return mSamples.clone();
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            synchronized (this) {
                int count = Math.min(size, mSamples.length - mPosition);
                if (count > 0) {
                    System.arraycopy(mSamples, mPosition, buffer, offset, count);
                    mPosition += count;
                    return count;
                }
                mDrained = true;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return 0;
        }

        void awaitDrained() throws Exception {
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    synchronized (Microphone.this) {
                        return mDrained ? true : null;
                    }
                }
            });
        }
    }
}

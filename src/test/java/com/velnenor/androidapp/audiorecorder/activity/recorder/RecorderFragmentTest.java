/*
 * Works the real MainActivity's Recorder tab through clicks and dialog list picks while
 * PlaybackHost runs the recorder service and feeds its microphone. The tests check the timer, the
 * meters, the saved file and the dialogs. setUp starts the host and marks the permissions as both
 * granted and already requested before building the activity. tearDown waits for the recording's
 * save operation to end, then destroys the activity and clears any registered codecs. Views are
 * looked up through the RecorderFragment found among the activity's fragments. The AAC test
 * installs a small host encoder whose output can be predicted from the samples and reads it back
 * out of the ADTS file.
 */
package com.velnenor.androidapp.audiorecorder.activity.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.media.MediaFormat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.FileOpsTesting;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.dialog.mictest.MicTestDialogFragment;
import com.velnenor.androidapp.audiorecorder.activity.dialog.mode.ModeDialog;
import com.velnenor.androidapp.audiorecorder.activity.dialog.quality.QualityDialog;
import com.velnenor.androidapp.audiorecorder.activity.recordings.PlaybackHost;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionPreference;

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
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

/**
 * The Recorder tab of the real MainActivity, used as a user does: its buttons and dialogs drive
 * the recorder service that PlaybackHost runs, from a microphone giving known samples.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class RecorderFragmentTest {

    // The meter drawable for the lowest level; meters are compared by the resource id their
    // drawable was created from.
    private static final int METER_0 = R.drawable.volume_meter_stereo_0;

    // Unlike PlayerAdapterTest, this test starts the host in setUp, before the activity is built.
    private final PlaybackHost mHost = new PlaybackHost();
    private ActivityController<MainActivity> mController;

    @Before
    public void setUp() {
        mHost.start();
        // The user granted the permissions when the app asked for them before.
        String[] asked = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        new PermissionPreference(RuntimeEnvironment.getApplication()).setPermissionRequested(asked);
        // setup takes the activity through create, start and resume, so the Recorder tab exists
        // when a test begins.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        // The recorder reports STOPPED once it has queued the recording's save, which runs on a
        // thread of its own and must end within the test: run on into Robolectric's reset, its
        // media scan pins the next test's external storage to this test's folder.
        mHost.await(() -> !FileOpsTesting.busy(OperationType.SAVE_FILE));
        // The event bus outlives the test; a stopped activity leaves it.
        mController.pause().stop().destroy();
        // Both the codec behaviour and the codec list entry that installAacEncoder adds are
        // cleared, so the next test does not find the AAC encoder.
        ShadowMediaCodec.clearCodecs();
        ShadowMediaCodecList.reset();
    }

    @Test
    public void recordPauseResumeStop_runsTimerAndMeterAndEndsInTheSavedRecordingsBar()
            throws Exception {
        mHost.await(() -> "00:00:00".equals(text(R.id.recording_time)));
        // Stereo, the default mode: 88200 frames are two seconds at 44.1 kHz.
        short[] samples = mHost.feedMicrophone(2 * 88200);
        click(R.id.record_button);
        // The timer shows 00:00:02 once all 176400 shorts are read, and the left meter must have
        // moved off its lowest level.
        mHost.await(() -> "00:00:02".equals(text(R.id.recording_time))
                && level(R.id.volume_meter_left) != METER_0);
        assertEquals(View.GONE, view(R.id.record_button).getVisibility());
        click(R.id.pause_button);
        mHost.await(() -> view(R.id.resume_button).getVisibility() == View.VISIBLE);
        // While the recording is paused, the meter falls back to its lowest level.
        assertEquals(METER_0, level(R.id.volume_meter_left));
        click(R.id.resume_button);
        mHost.await(() -> recorder() == RecorderStatus.RECORDING
                && view(R.id.pause_button).getVisibility() == View.VISIBLE);
        click(R.id.stop_button);
        ViewFlipper bar = (ViewFlipper) view(R.id.view_flipper);
        mHost.await(() -> bar.getDisplayedChild() == 2);

        Entry entry = AuReApp.getModel().getEntryModel().getLastEntry();
        assertTrue(entry.getName(), entry.getName().endsWith(".wav"));
        assertEquals(entry.getSimpleName(), text(R.id.finished_recording_title));
        // The WAV file must hold exactly the fed samples, so pausing and resuming lost nothing and
        // repeated nothing.
        assertArrayEquals(samples, HostMedia.readSamples(
                AuReApp.getModel().getInternalPublicModel().getFile(entry)));
        for (int shortcut : new int[] {R.id.shortcut_rename_button, R.id.shortcut_delete_button,
                R.id.shortcut_play_button, R.id.record_button}) {
            assertEquals(View.VISIBLE, view(shortcut).getVisibility());
        }
        // Transcription is off, so its shortcut is left out.
        assertEquals(View.GONE, view(R.id.shortcut_transcribe_button).getVisibility());
        // The bar goes by itself ten seconds after it was last shown.
        mHost.await(() -> bar.getDisplayedChild() == 0);
    }

    @Test
    public void qualityAndModeDialogs_setTheFormatAndChannelsOfTheNextRecording()
            throws Exception {
        mHost.await(() -> "Superior".equals(text(R.id.quality_description)));
        click(R.id.quality_layout);
        // dialogList waits for the dialog fragment to be added before reading its list.
        ListView list = dialogList(QualityDialog.TAG);
        // WAV, AAC 128, 64 and 32 kbit/s; AMR is for the watch only.
        assertEquals(4, list.getCount());
        assertEquals(0, list.getCheckedItemPosition());
        // Item 2 becomes AAC at 64 kbit/s, shown as "Medium"; mode item 1 is mono, as the checks
        // below confirm.
        shadowOf(list).performItemClick(2);
        mHost.await(() -> fragment(QualityDialog.TAG) == null);
        click(R.id.mode_layout);
        shadowOf(dialogList(ModeDialog.TAG)).performItemClick(1);
        mHost.await(() -> "Medium".equals(text(R.id.quality_description))
                && "Mono".equals(text(R.id.mode_description)));
        assertEquals(View.VISIBLE, view(R.id.volume_meter_mono).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.volume_meter_left).getVisibility());

        installAacEncoder();
        // 88200 mono samples are two seconds at 44.1 kHz, eight recorder packets of 11025 samples.
        short[] samples = mHost.feedMicrophone(88200);
        click(R.id.record_button);
        // The timer counts the samples read: at two seconds it has read them all.
        mHost.await(() -> "00:00:02".equals(text(R.id.recording_time)));
        assertEquals("Medium", text(R.id.details_quality_title));
        assertEquals("Mono", text(R.id.details_mode_title));
        click(R.id.stop_button);
        mHost.await(() -> AuReApp.getModel().getEntryModel().getLastEntry() != null);

        Entry entry = AuReApp.getModel().getEntryModel().getLastEntry();
        assertEquals(AudioFormat.AAC64, entry.getFormat());
        assertTrue(entry.getName(), entry.getName().endsWith(".aac"));
        byte[] aac = Files.readAllBytes(
                AuReApp.getModel().getInternalPublicModel().getFile(entry).toPath());
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        // Each ADTS frame is a 7-byte header followed by its payload. length is the 13-bit frame
        // length spread over bytes 3 to 5, and it includes the header. A packet of 11025 samples
        // gives 175 payload bytes, so each length reads 182 and the loop moves 182 bytes at a
        // time.
        for (int at = 0, length; at < aac.length; at += length) {
            // ADTS: the syncword 0xFFF, the channel configuration (1 is mono), the frame length.
            assertEquals(0xFFF0, (aac[at] & 0xFF) << 8 | aac[at + 1] & 0xF0);
            assertEquals(1, (aac[at + 2] & 1) << 2 | (aac[at + 3] & 0xC0) >> 6);
            length = (aac[at + 3] & 3) << 11 | (aac[at + 4] & 0xFF) << 3
                    | (aac[at + 5] & 0xFF) >> 5;
            frames.write(aac, at + 7, length - 7);
        }
        // 88200 / 63 = 1400 bytes, eight packets of 175. Since 11025 = 63 × 175, the series of
        // every 63rd sample runs on from one packet to the next without a break.
        byte[] expected = new byte[samples.length / 63];
        for (int i = 0; i < expected.length; i++) {
            // samples[i * 63] >> 8 is the high byte that the encoder copied from odd byte offset
            // 126 * i + 1 of the low-byte-first PCM.
            expected[i] = (byte) (samples[i * 63] >> 8);
        }
        assertArrayEquals(expected, frames.toByteArray());
    }

    @Test
    public void microphoneTest_showsTheLiveLevelAndWritesNoFile() throws Exception {
        // The microphone test reads from the same fed microphone; the checks at the end show that
        // no entry or file came of it.
        mHost.feedMicrophone(20000);
        MicTestDialogFragment.show(mController.get().getSupportFragmentManager());
        mHost.await(() -> fragment(MicTestDialogFragment.TAG) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) fragment(MicTestDialogFragment.TAG))
                .getDialog();
        ImageView left = (ImageView) dialog.findViewById(R.id.volumeMeterImageStereo);
        // Waits until the stereo meter's image moves off its lowest level, which shows the live
        // input reached the dialog.
        mHost.await(() -> shadowOf(left.getDrawable()).getCreatedFromResId() != METER_0);
        // OK is only offered once the test has run for two seconds.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Two seconds of host time enable OK; clicking it ends the test and the recorder returns
        // to STOPPED.
        mHost.pass(2000);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        mHost.await(() -> recorder() == RecorderStatus.STOPPED);

        assertNull(fragment(MicTestDialogFragment.TAG));
        assertNull(AuReApp.getModel().getEntryModel().getLastEntry());
        assertEquals(0, AuReApp.getModel().getInternalPublicModel().listFiles().getCount());
    }

    @Test
    public void microphoneTest_endsWithItsMessageWhenAWatchExtensionTakesTheRecorder()
            throws Exception {
        MicTestDialogFragment.show(mController.get().getSupportFragmentManager());
        mHost.await(() -> recorder() == RecorderStatus.RECORDING);
        // What a watch extension writes when it starts, off the main thread.
        Operation extension = new Operation();
        // The operation carries the URI of an empty PUBLIC entry rather than the URI of a
        // recording.
        extension.setOperationType(OperationType.EXTENSION_RUNNING);
        extension.setOperationStatus(OperationStatus.RUNNING);
        extension.setProviderType(ProviderType.PUBLIC);
        Entry none = new Entry();
        none.setProviderType(ProviderType.PUBLIC);
        extension.setUri(none.getUri());
        // join makes the insert complete before the test waits for the dialog.
        Thread watch = new Thread(() -> AuReApp.getModel().getOperationModel().insert(extension));
        watch.start();
        watch.join();
        // The extension's operation must both show the error dialog and stop the microphone test's
        // recording, and the test dialog must then be gone.
        mHost.await(() -> fragment("MicTestExtensionErrorDialog") != null
                && recorder() == RecorderStatus.STOPPED);
        assertNull(fragment(MicTestDialogFragment.TAG));
    }

    /** The views of the Recorder tab, the first page of MainActivity. */
    private View view(int id) {
        // Fails with an AssertionError, rather than returning null, when no RecorderFragment is
        // attached.
        for (Fragment fragment : mController.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecorderFragment) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no Recorder tab");
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    // The resource id of the meter's current drawable, compared against METER_0.
    private int level(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) throws Exception {
        assertTrue(view(id).performClick());
        mHost.pass(0);
    }

    private Fragment fragment(String tag) {
        return mController.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    // Waits for the dialog fragment, then finds its list by R.id.list in the dialog's views.
    private ListView dialogList(String tag) throws Exception {
        mHost.await(() -> fragment(tag) != null);
        return (ListView) ((DialogFragment) fragment(tag)).getDialog().findViewById(R.id.list);
    }

    private static RecorderStatus recorder() {
        return AuReApp.getModel().getRecorderModel().getRecorderInfo().getStatus();
    }

    /**
     * The host's AAC encoder, an "OMX." codec. Its frames are far smaller than the PCM they come
     * from, as an AAC encoder's are (1024 samples in about 186 bytes at 64 kbit/s): the high byte
     * of every 63rd sample, 175 bytes for a packet of the recorder (11025 samples).
     */
    private static void installAacEncoder() {
        MediaFormat aac = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        // The codec list entry makes an AAC encoder findable by MIME type and capabilities; the
        // ShadowMediaCodec registration below supplies its behaviour.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.host.aac")
                .setIsEncoder(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                        .newBuilder().setMediaFormat(aac).setIsEncoder(true).build()).build());
        // Input buffers are 1 << 16 bytes, room for a 22050-byte packet, and output buffers are
        // 186 bytes, more than the 175 bytes a packet yields. Starting at index 1 and stepping 126
        // bytes takes the high byte of samples 0, 63, 126 and so on within each input buffer.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(1 << 16, 186, (in, out) -> {
                    for (int i = 1; i < in.limit(); i += 126) {
                        out.put(in.get(i));
                    }
                }));
    }
}

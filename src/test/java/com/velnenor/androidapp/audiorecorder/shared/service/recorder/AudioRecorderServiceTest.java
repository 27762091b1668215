package com.velnenor.androidapp.audiorecorder.shared.service.recorder;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.FileOpsTesting;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.HostMicrophone;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.List;

/**
 * Records through the real service: RecorderApi sends its commands, the service runs them (after
 * the trip through a Parcel that Android makes them take), the microphone gives known samples.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class AudioRecorderServiceTest {

    private final HostMicrophone mMic = new HostMicrophone();
    private Application mApp;
    private AudioRecorderService mService;
    private int mStartId;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        FileOpsTesting.mountStorage();
        ShadowAudioRecord.setSource(mMic);
        mService = Robolectric.buildService(AudioRecorderService.class).create().get();
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, AudioRecorderService.class), mService.onBind(null));
        FileOpsTesting.awaitOperationCleanUp();
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void resumeAfterPause_appendsToTheFileAndStopEndsTheService() throws Exception {
        short[] first = mMic.feed(30000, i -> (i % 100) * 7);
        RecorderApi api = AuReApp.getAudioRecorderAPI();
        api.start(AudioFormat.WAV, (short) 1, MicrophoneProvider.MOBILE);
        deliverCommands();
        awaitStatus(RecorderStatus.RECORDING);
        waitFor(mMic::isDrained);
        api.pause();
        deliverCommands();
        awaitStatus(RecorderStatus.PAUSED);
        short[] second = mMic.feed(60000, i -> (i % 100) * -3);
        api.resume();
        deliverCommands();
        awaitStatus(RecorderStatus.RECORDING);
        waitFor(mMic::isDrained);
        api.stop();
        deliverCommands();
        Entry entry = waitFor(() -> AuReApp.getModel().getEntryModel().getLastEntry());

        short[] expected = Arrays.copyOf(first, 90000);
        System.arraycopy(second, 0, expected, first.length, second.length);
        assertArrayEquals(expected, HostMedia.readSamples(
                AuReApp.getModel().getInternalPublicModel().getFile(entry)));
        waitFor(() -> shadowOf(mService).isStoppedBySelf());
    }

    @Test
    public void ongoingCall_endsInItsOwnOperationRowWithoutOpeningTheMicrophone() throws Exception {
        shadowOf(mApp.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        AuReApp.getAudioRecorderAPI().start(AudioFormat.WAV, (short) 1, MicrophoneProvider.MOBILE);
        deliverCommands();
        awaitStatus(RecorderStatus.STOPPED);

        List<Operation> operations = FileOpsTesting.saveOperations();
        assertEquals(1, operations.size());
        assertEquals(OperationMessage.ONGOING_CALL, operations.get(0).getMessage());
        assertNull(AuReApp.getModel().getEntryModel().getLastEntry());
        assertEquals(0, mMic.getReads());
    }

    /**
     * Hands the intents sent to the service over to it, as Android does: through a Parcel.
     */
    private void deliverCommands() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent;
        while ((sent = shadowOf(mApp).getNextStartedService()) != null) {
            if (sent.getAction() == null) {
                continue; // Robolectric lists the bindService intent too
            }
            Parcel parcel = Parcel.obtain();
            sent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent received = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            mService.onStartCommand(received, 0, ++mStartId);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitStatus(RecorderStatus status) throws Exception {
        waitFor(() -> AuReApp.getModel().getRecorderModel().getRecorderInfo().getStatus()
                == status);
    }
}

package com.velnenor.androidapp.audiorecorder.shared.service.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.memory.RecorderModel;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.androidapp.common.model.Model;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records through the real service: RecorderApi sends its commands, the service runs them (after
 * the trip through a Parcel that Android makes them take), the microphone gives known samples.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderServiceTest {

    private final Microphone mMic = new Microphone();
    private Application mApp;
    private AudioRecorderService mService;
    private int mStartId;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowAudioRecord.setSource(mMic);
        mService = Robolectric.buildService(AudioRecorderService.class).create().get();
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, AudioRecorderService.class), mService.onBind(null));
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordPauseResumeStop_writesTheMicrophoneSamplesAndTheEntry() throws Exception {
        short[] first = mMic.feed(30000, 7);
        RecorderApi api = AuReApp.getAudioRecorderAPI();
        api.start(AudioFormat.WAV, (short) 1, MicrophoneProvider.MOBILE);
        deliverCommands();
        awaitStatus(RecorderStatus.RECORDING);
        mMic.awaitDrained();
        assertNotNull(shadowOf(mService).getLastForegroundNotification());
        assertEquals(0, api.getElapsedTime());
        // Every packet peaks at 99 * 7, in dB below full scale, the same on both sides.
        assertArrayEquals(new double[] {-33.5, -33.5}, api.getVolume(), 0.1);

        api.pause();
        deliverCommands();
        awaitStatus(RecorderStatus.PAUSED);
        short[] second = mMic.feed(60000, -3);
        api.resume();
        deliverCommands();
        awaitStatus(RecorderStatus.RECORDING);
        mMic.awaitDrained();
        assertEquals(2, api.getElapsedTime());
        File file = recordingFile((short) 1, 90000 * 1000L / 44100);
        api.stop();
        deliverCommands();
        Entry entry = awaitEntry();
        awaitStatus(RecorderStatus.STOPPED);

        assertEquals(AudioFormat.WAV, entry.getFormat());
        assertEquals(file.getName(), entry.getName());
        assertTrue(entry.getName().endsWith(".wav"));
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 2 * 90000, wav.limit());
        assertEquals(2 * 90000, wav.getInt(40));
        short[] recorded = new short[90000];
        ((ByteBuffer) wav.position(44)).asShortBuffer().get(recorded);
        short[] expected = new short[90000];
        System.arraycopy(first, 0, expected, 0, first.length);
        System.arraycopy(second, 0, expected, first.length, second.length);
        assertArrayEquals(expected, recorded);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(mService).isStoppedBySelf() ? true : null;
            }
        });
    }

    @Test
    public void ongoingCall_endsInItsOwnOperationRowAndNoFile() throws Exception {
        shadowOf(mApp.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        AuReApp.getAudioRecorderAPI().start(AudioFormat.WAV, (short) 1, MicrophoneProvider.MOBILE);
        deliverCommands();
        awaitStatus(RecorderStatus.STOPPED);

        assertEquals(OperationMessage.ONGOING_CALL, single(saveOperations()).getMessage());
        assertNull(AuReApp.getModel().getEntryModel().getLastEntry());
        assertEquals(0, mMic.mReads);
    }

    @Test
    public void microphoneLostWhileRecording_reportsTheErrorAndKeepsWhatWasRecorded()
            throws Exception {
        final List<RecorderStatus> statuses = new CopyOnWriteArrayList<>();
        final RecorderModel model = AuReApp.getModel().getRecorderModel();
        model.addNotifyChangeListener(new Model.NotifyChangeListener() {
            @Override
            public void onAddNotifyChange() {
                statuses.add(model.getRecorderInfo().getStatus());
            }
        });
        mMic.feed(10000, 1);
        AuReApp.getAudioRecorderAPI().start(AudioFormat.WAV, (short) 2, MicrophoneProvider.MOBILE);
        deliverCommands();
        mMic.awaitDrained();
        File file = recordingFile((short) 2, 10000 * 1000L / 2 / 44100);
        mMic.mError = AudioRecord.ERROR_DEAD_OBJECT;
        Entry entry = awaitEntry();
        awaitStatus(RecorderStatus.STOPPED);

        assertEquals(file.getName(), entry.getName());
        assertEquals(44 + 2 * 10000, file.length());
        assertEquals(RecorderStatus.ERROR, statuses.get(statuses.indexOf(RecorderStatus.RECORDING) + 1));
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

    private static Entry awaitEntry() throws Exception {
        return await(new Callable<Entry>() {
            @Override
            public Entry call() {
                return AuReApp.getModel().getEntryModel().getLastEntry();
            }
        });
    }

    private void awaitStatus(final RecorderStatus status) throws Exception {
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
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    private static List<Operation> saveOperations() throws Exception {
        final List<Operation> operations = new ArrayList<>();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                readSaveOperations(operations);
            }
        });
        worker.start();
        worker.join();
        return operations;
    }

    private static void readSaveOperations(List<Operation> operations) {
        try (Cursor cursor = AuReApp.getModel().getOperationModel()
                .getOperations(OperationType.SAVE_FILE)) {
            while (cursor.moveToNext()) {
                operations.add(AuReApp.getModel().getOperationModel().fromCursor(cursor));
            }
        }
    }

    /**
     * Gets the file being recorded, and tells the host's media framework what it will hold, as
     * Robolectric has no media parser for the check that SaveFile makes.
     */
    private static File recordingFile(short channels, long durationMs) throws Exception {
        Entry entry = AuReApp.getModel().getRecorderModel().getRecorderInfo().getEntry();
        File file = AuReApp.getModel().getInternalPublicModel().getFile(entry);
        DataSource source = DataSource.toDataSource(file.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source,
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaExtractor.addTrack(source,
                MediaFormat.createAudioFormat("audio/wav", 44100, channels), new byte[0]);
        return file;
    }

    private static Operation single(List<Operation> operations) {
        assertEquals(operations.toString(), 1, operations.size());
        return operations.get(0);
    }

    /**
     * The host's microphone: gives the samples fed to it, then nothing; or an error code.
     */
    private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private short[] mSamples = new short[0];
        private int mPosition;
        private boolean mDrained;
        volatile int mError;
        volatile int mReads;

        synchronized short[] feed(int count, int step) {
            mSamples = new short[count];
            for (int i = 0; i < count; i++) {
                mSamples[i] = (short) ((i % 100) * step);
            }
            mPosition = 0;
            mDrained = false;
            return mSamples.clone();
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
            mReads++;
            synchronized (this) {
                if (mError != 0) {
                    return mError;
                }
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

        /** Waits until every sample fed was read and handed on (the next read found none). */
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

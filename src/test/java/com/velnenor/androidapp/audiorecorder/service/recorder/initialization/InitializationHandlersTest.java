/*
 * Checks the handlers that must pass before a recording opens the microphone. setUp grants
 * phone-state permission, mounts storage, creates a mono WAV entry and waits for operation
 * clean-up. prepare runs one handler on a new thread and returns what it threw, or null. The
 * telephony test checks that a ringing phone is refused and that this saves one error operation
 * for the entry. The disk-space test checks that an SD card without space is refused while public
 * storage is accepted.
 */
package com.velnenor.androidapp.audiorecorder.service.recorder.initialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.FileOpsTesting;
import com.velnenor.androidapp.audiorecorder.service.recorder.RecordingEntryFactory;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.TelephonyException;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.InitializationHandler;
import com.velnenor.androidapp.audiorecorder.shared.service.recorder.manager.LowSpaceException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The checks a recording must pass before the microphone opens. They run on the recording
 * thread, and the models refuse disk work on the main thread, so here they run on a worker.
 */
@RunWith(RobolectricTestRunner.class)
public class InitializationHandlersTest {

    private Application mApp;
    private Entry mEntry;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Lets the telephony handler read the call state.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        FileOpsTesting.mountStorage();
        mEntry = RecordingEntryFactory.newInstance(mApp, AudioFormat.WAV, (short) 1);
        // Waits for operation clean-up to finish before the tests count saved operations.
        FileOpsTesting.awaitOperationCleanUp();
    }

    @Test
    public void telephony_onlyAnIdlePhoneLetsTheRecordingStart() throws Exception {
        // A call going on is refused in AudioRecorderServiceTest; a ringing phone is refused too.
        setCallState(TelephonyManager.CALL_STATE_RINGING);
        // prepare returns null when the handler let the recording start.
        Throwable failure = prepare(new TelephonyInitializationHandler());
        assertTrue(String.valueOf(failure), failure instanceof TelephonyException);
        List<Operation> operations = FileOpsTesting.saveOperations();
        // The refusal saves exactly one operation, an error with the ongoing-call message tied to
        // this entry's URI.
        assertEquals(1, operations.size());
        assertEquals(OperationMessage.ONGOING_CALL, operations.get(0).getMessage());
        assertEquals(OperationStatus.ERROR, operations.get(0).getOperationStatus());
        assertEquals(mEntry.getUri(), operations.get(0).getUri());

        setCallState(TelephonyManager.CALL_STATE_IDLE);
        mEntry.setName("idle.wav");
        assertEquals(null, prepare(new TelephonyInitializationHandler()));
        // Still one, so the allowed start saved no operation of its own.
        assertEquals(1, FileOpsTesting.saveOperations().size());
    }

    @Test
    public void diskSpace_refusesAStorageWithoutPlaceForTheFile() throws Exception {
        // Robolectric's device has no removable card, so the SD card has no path and no space.
        mEntry.setProviderType(ProviderType.SDCARD);
        Throwable failure = prepare(new DiskSpaceHandler());
        assertTrue(String.valueOf(failure), failure instanceof LowSpaceException);

        mEntry.setProviderType(ProviderType.PUBLIC);
        assertEquals(null, prepare(new DiskSpaceHandler()));
    }

    private void setCallState(int callState) {
        // Sets the state on the shadow of the app's TelephonyManager, which the handler reads.
        shadowOf(mApp.getSystemService(TelephonyManager.class)).setCallState(callState);
    }

    /**
     * Catching Throwable keeps assertion errors and other errors from dying on the worker; join
     * makes the stored value visible to this thread before it is returned.
     */
    private Throwable prepare(final InitializationHandler handler) throws Exception {
        final Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    handler.prepare(mApp, mEntry);
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        });
        worker.start();
        worker.join();
        return failure[0];
    }
}

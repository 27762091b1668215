package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.memory.RecorderInfo;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.venturus.companion.control.ControlManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The SWR30 control's state machine: which control the recorder's state starts on the band.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlAdapterTest {

    private Application mApp;
    private final List<Intent> mStarted = new ArrayList<Intent>();
    private ControlAdapter mAdapter;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mAdapter = new ControlAdapter(new AuReControlManager(mApp, "1", null) {
            @Override
            public void startControl(Intent nextControlIntent) {
                mStarted.add(nextControlIntent);
            }
        });
    }

    @Test
    public void recorderStatusStartsTheControl() {
        assertStarts(RecorderStatus.STOPPED, null, MainControl.class);
        assertStarts(RecorderStatus.STOPPED, null, MainControl.class);
        assertStarts(RecorderStatus.INITIALIZING, null, WaitingConnectionControl.class);
        assertStarts(RecorderStatus.PAUSED, null, PausedRecordingControl.class);
        assertStarts(RecorderStatus.PAUSED, null, PausedRecordingControl.class);
        assertStarts(RecorderStatus.RECORDING, null, RecordingControl.class);
        assertStarts(RecorderStatus.RECORDING, null);
        assertStarts(RecorderStatus.STOPPED, null, StoppingRecordingControl.class,
                MainControl.class);
    }

    @Test
    public void finalizingShowsTheStoppingControlOnlyAfterARecording() {
        assertStarts(RecorderStatus.FINALIZING, null, MainControl.class);
        assertStarts(RecorderStatus.PAUSED, null, PausedRecordingControl.class);
        assertStarts(RecorderStatus.FINALIZING, null, StoppingRecordingControl.class,
                MainControl.class);
    }

    @Test
    public void theRecordingControlGetsTheLastKnownEntry() {
        Entry entry = new Entry();
        entry.setProviderType(ProviderType.PUBLIC);
        entry.setName("band.wav");
        assertStarts(RecorderStatus.INITIALIZING, entry, WaitingConnectionControl.class);
        assertStarts(RecorderStatus.RECORDING, null, RecordingControl.class);
        assertEquals(entry, mStarted.get(0).getParcelableExtra(ControlAdapter.CURRENT_AUDIO_EXTRA));
    }

    @Test
    public void onlyANoSpaceOperationShowsTheInsufficientSpaceControl() {
        assertStarts(RecorderStatus.RECORDING, lowSpace(OperationMessage.LOW_SPACE),
                RecordingControl.class);
        assertStarts(RecorderStatus.STOPPED, lowSpace(OperationMessage.NO_LEFT_SPACE),
                InsufficientSpaceControl.class);
    }

    private Operation lowSpace(OperationMessage message) {
        Operation operation = new Operation();
        operation.setOperationType(OperationType.LOW_SPACE);
        operation.setMessage(message);
        return operation;
    }

    private void assertStarts(RecorderStatus status, Object extra, Class<?>... controls) {
        RecorderDetails details = new RecorderDetails();
        details.recorderInfo = new RecorderInfo();
        details.recorderInfo.setStatus(status);
        if (extra instanceof Entry) {
            details.entry = (Entry) extra;
        } else {
            details.operation = (Operation) extra;
        }
        mStarted.clear();
        mAdapter.update(mApp, details);
        List<String> started = new ArrayList<String>();
        for (Intent intent : mStarted) {
            started.add(intent.getComponent().getClassName());
        }
        List<String> expected = new ArrayList<String>();
        for (Class<?> control : controls) {
            expected.add(control.getName());
        }
        assertEquals(status.name(), expected, started);
    }
}

/*
 * Exercises the SWR30 control adapter by recording which control intents it starts. The manager's
 * startControl is overridden to add each intent to mStarted. assertStarts clears that list, feeds
 * one RecorderDetails to the adapter, and compares the started class names in order. The adapter
 * keeps state between calls, so the order of the assertStarts calls matters. The tests cover
 * status transitions, the low space operation, and a manager that is stopped and started again and
 * still reacts to a change in the recorder model.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.memory.RecorderInfo;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.OperationMessage;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** The SWR30 state machine: the controls the recorder's state starts on the band. */
@RunWith(RobolectricTestRunner.class)
public class ControlAdapterTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, because the restart test reads it while starts may be added from
     * another thread.
     */
    private final List<Intent> mStarted = new CopyOnWriteArrayList<>();
    /**
     * Takes null as its third argument. Because startControl is overridden, no control is actually
     * started.
     */
    private final AuReControlManager mManager = new AuReControlManager(mApp, "1", null) {
        @Override
        public void startControl(Intent nextControlIntent) {
            mStarted.add(nextControlIntent);
        }
    };
    private final ControlAdapter mAdapter = new ControlAdapter(mManager);

    @Test
    public void recorderStatusStartsTheControls() {
        // With no earlier RECORDING or PAUSED state, FINALIZING and STOPPED start only
        // MainControl.
        assertStarts(RecorderStatus.FINALIZING, null, MainControl.class);
        assertStarts(RecorderStatus.STOPPED, null, MainControl.class);
        assertStarts(RecorderStatus.INITIALIZING, null, WaitingConnectionControl.class);
        assertStarts(RecorderStatus.PAUSED, null, PausedRecordingControl.class);
        // A repeated PAUSED starts its control again.
        assertStarts(RecorderStatus.PAUSED, null, PausedRecordingControl.class);
        assertStarts(RecorderStatus.RECORDING, null, RecordingControl.class);
        // A repeated RECORDING starts nothing, unlike the repeated PAUSED above.
        assertStarts(RecorderStatus.RECORDING, null);
        // Leaving RECORDING or PAUSED for FINALIZING or STOPPED starts the stopping control first
        // and then the main control.
        assertStarts(RecorderStatus.FINALIZING, null, StoppingRecordingControl.class,
                MainControl.class);
        assertStarts(RecorderStatus.PAUSED, null, PausedRecordingControl.class);
        assertStarts(RecorderStatus.STOPPED, null, StoppingRecordingControl.class,
                MainControl.class);
    }

    @Test
    public void onlyANoSpaceOperationStartsTheInsufficientSpaceControl() {
        // LOW_SPACE keeps the recording control. Only NO_LEFT_SPACE starts the insufficient space
        // control, even when the recorder is stopped.
        assertStarts(RecorderStatus.RECORDING, lowSpace(OperationMessage.LOW_SPACE),
                RecordingControl.class);
        assertStarts(RecorderStatus.STOPPED, lowSpace(OperationMessage.NO_LEFT_SPACE),
                InsufficientSpaceControl.class);
    }

    /** A band stopped and started again still follows the recorder. */
    @Test
    public void aRestartedManagerStillFollowsTheRecorder() throws Exception {
        // onStart makes the manager load the recorder state and start a control, and the wait
        // covers that.
        mManager.onStart();
        waitFor(() -> !mStarted.isEmpty());
        mManager.onStop();
        // Cleared after the stop, so only starts caused by the restart are seen.
        mStarted.clear();
        mManager.onStart();
        waitFor(() -> !mStarted.isEmpty()); // the load on start
        RecorderInfo paused = new RecorderInfo();
        paused.setStatus(RecorderStatus.PAUSED);
        // Changes the app's recorder model directly. The restarted manager must notice the change
        // and start the paused control.
        AuReApp.getModel().getRecorderModel().updateModel(paused);
        // anyMatch is used because the start-up load has already added its own intent.
        waitFor(() -> mStarted.stream().anyMatch(i -> i.getComponent().getClassName()
                .equals(PausedRecordingControl.class.getName())));
    }

    private static Operation lowSpace(OperationMessage message) {
        Operation operation = new Operation();
        operation.setOperationType(OperationType.LOW_SPACE);
        operation.setMessage(message);
        return operation;
    }

    private void assertStarts(RecorderStatus status, Operation operation, Class<?>... controls) {
        RecorderDetails details = new RecorderDetails();
        details.recorderInfo = new RecorderInfo();
        details.recorderInfo.setStatus(status);
        details.operation = operation;
        mStarted.clear();
        mAdapter.update(mApp, details);
        // The status name is the failure message. An empty controls list asserts that nothing was
        // started.
        assertEquals(status.name(),
                Arrays.stream(controls).map(Class::getName).collect(Collectors.toList()),
                mStarted.stream().map(i -> i.getComponent().getClassName())
                        .collect(Collectors.toList()));
    }
}

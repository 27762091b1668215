/*
 * Exercises the Smart Watch 2 control's state machine directly, with no host. A
 * ControlExtensionCostanza is built on a SmartWatch2 control manager, and a ControlAdapter feeds
 * it. update builds a RecorderDetails from a recorder status, a current entry, a selected entry
 * and an optional operation type, passes it to the adapter, and asserts the class of the control's
 * resulting state. release sends a touch release to the control. The tests walk the status
 * sequences that pick the screen, the single case where a stop opens playback, and how a button
 * press moves through the blocked screen.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene.RecorderDetails;
import com.velnenor.androidapp.audiorecorder.model.memory.PlayerInfo;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.Operation;
import com.velnenor.androidapp.audiorecorder.shared.model.OperationType;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.memory.RecorderInfo;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Smart Watch 2 state machine: the screen the recorder selects, and the buttons' moves. */
@RunWith(RobolectricTestRunner.class)
public class ControlAdapterTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ControlExtensionCostanza mControl = new ControlExtensionCostanza(mApp, "host",
            new ControlManagerSmartWatch2(mApp, "host", new Handler()), new Intent());
    /**
     * The adapter gets the control's own loader manager and the control itself, so every update
     * changes mControl's state.
     */
    private final ControlAdapter mAdapter =
            new ControlAdapter(mApp, mControl.getLoaderManager(), mControl);

    @Test
    public void recorderStatusSelectsTheScreen() {
        // STOPPED and FINALIZING both show the stop screen, and INITIALIZING shows the blocked
        // one.
        update(RecorderStatus.STOPPED, null, null, null, AudioRecorderStopState.class);
        update(RecorderStatus.INITIALIZING, null, null, null, AudioRecorderBlockedState.class);
        update(RecorderStatus.RECORDING, null, null, null, AudioRecorderRecState.class);
        // The recording state object is kept, so a repeated RECORDING update can be checked for
        // leaving the very same instance in place.
        AudioRecorderState recording = mControl.getState();
        update(RecorderStatus.RECORDING, null, null, null, AudioRecorderRecState.class);
        assertSame("the same state keeps its screen", recording, mControl.getState());
        update(RecorderStatus.PAUSED, null, null, null, AudioRecorderPauseState.class);
        update(RecorderStatus.FINALIZING, null, null, null, AudioRecorderStopState.class);
        // While recording, a save operation keeps the recording screen, but a delete operation
        // switches to the stop screen.
        update(RecorderStatus.RECORDING, null, null, OperationType.SAVE_FILE,
                AudioRecorderRecState.class);
        update(RecorderStatus.RECORDING, null, null, OperationType.DELETE_FILE,
                AudioRecorderStopState.class);
    }

    @Test
    public void onlyTheRecordingJustMadeOpensPlayback() {
        Entry recorded = entry("a.wav");
        // A selected entry alone, with no recording made before it, stays on the stop screen.
        update(RecorderStatus.STOPPED, null, recorded, null, AudioRecorderStopState.class);
        update(RecorderStatus.RECORDING, recorded, null, null, AudioRecorderRecState.class);
        // Stopping with a selected entry (b) that differs from the one recorded (a.wav) also stays
        // on the stop screen.
        update(RecorderStatus.STOPPED, null, entry("b"), null, AudioRecorderStopState.class);
        update(RecorderStatus.RECORDING, recorded, null, null, AudioRecorderRecState.class);
        // Only when the entry selected on stop equals the entry just recorded does playback open.
        update(RecorderStatus.STOPPED, null, recorded, null, AudioRecorderPlaybackState.class);
        // Back from playback returns to the stop screen.
        mControl.onKey(Control.Intents.KEY_ACTION_RELEASE, Control.KeyCodes.KEYCODE_BACK, 0);
        assertEquals(AudioRecorderStopState.class, mControl.getState().getClass());
    }

    @Test
    public void aButtonWaitsOnTheBlockedScreenForTheRecorder() {
        update(RecorderStatus.RECORDING, entry("a.wav"), null, null, AudioRecorderRecState.class);
        // A release while recording switches to the blocked screen until the recorder reports
        // back.
        release(95, 110);
        assertEquals(AudioRecorderBlockedState.class, mControl.getState().getClass());
        // FINALIZING and STOPPED updates leave the blocked screen in place; the PAUSED update
        // replaces it.
        update(RecorderStatus.FINALIZING, null, entry("b"), null, AudioRecorderBlockedState.class);
        update(RecorderStatus.STOPPED, null, entry("b"), null, AudioRecorderBlockedState.class);
        update(RecorderStatus.PAUSED, null, null, null, AudioRecorderPauseState.class);
        release(95, 110); // the release of the press that opened the screen is ignored
        assertEquals(AudioRecorderPauseState.class, mControl.getState().getClass());
        // The next release counts and blocks again.
        release(95, 110);
        assertEquals(AudioRecorderBlockedState.class, mControl.getState().getClass());
    }

    private void release(int x, int y) {
        mControl.onTouch(new ControlTouchEvent(Control.Intents.TOUCH_ACTION_RELEASE, 0, x, y));
    }

    private void update(RecorderStatus status, Entry entry, Entry selected, OperationType type,
            Class<?> screen) {
        RecorderDetails details = new RecorderDetails();
        details.recorderInfo = new RecorderInfo();
        details.recorderInfo.setStatus(status);
        details.playerInfo = new PlayerInfo();
        // The player is always stopped, so only the recorder fields decide the screen.
        details.playerInfo.setStatus(PlayerStatus.STOPPED);
        details.entry = entry;
        details.selectedEntry = selected;
        // Without a type, details.operation stays null.
        if (type != null) {
            details.operation = new Operation();
            details.operation.setOperationType(type);
        }
        mAdapter.update(mApp, details);
        // The status name is the failure message, so a wrong screen shows which step of the
        // sequence failed.
        assertEquals(status.name(), screen, mControl.getState().getClass());
    }

    private static Entry entry(String name) {
        Entry entry = new Entry();
        // Every entry uses the public provider and differs only by name, so two entries with the
        // same name count as the recording just made.
        entry.setProviderType(ProviderType.PUBLIC);
        entry.setName(name);
        return entry;
    }
}

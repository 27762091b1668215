package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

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
import com.velnenor.androidapp.audiorecorder.shared.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Smart Watch 2 control's state machine: which screen the recorder's state selects, and how
 * the screens' buttons move it on.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlAdapterTest {

    private Application mApp;
    private ControlExtensionCostanza mControl;
    private ControlAdapter mAdapter;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        ControlManagerSmartWatch2 manager = new ControlManagerSmartWatch2(mApp, "com.example.host",
                new Handler(Looper.getMainLooper()));
        mControl = new ControlExtensionCostanza(mApp, "com.example.host", manager, new Intent());
        mAdapter = new ControlAdapter(mApp, mControl.getLoaderManager(), mControl);
    }

    @Test
    public void recorderStatusSelectsTheScreen() {
        update(RecorderStatus.STOPPED, null, null, null);
        assertEquals(AudioRecorderStopState.class, mControl.getState().getClass());
        update(RecorderStatus.INITIALIZING, null, null, null);
        assertEquals(AudioRecorderBlockedState.class, mControl.getState().getClass());
        update(RecorderStatus.RECORDING, null, null, null);
        AudioRecorderState recording = mControl.getState();
        assertEquals(AudioRecorderRecState.class, recording.getClass());
        update(RecorderStatus.RECORDING, null, null, null);
        assertSame("the same state keeps its screen", recording, mControl.getState());
        update(RecorderStatus.PAUSED, null, null, null);
        assertEquals(AudioRecorderPauseState.class, mControl.getState().getClass());
        update(RecorderStatus.FINALIZING, null, null, null);
        assertEquals(AudioRecorderStopState.class, mControl.getState().getClass());
    }

    @Test
    public void aPendingOperationOtherThanSavingShowsTheStopScreen() {
        update(RecorderStatus.RECORDING, null, null, operation(OperationType.SAVE_FILE));
        assertEquals(AudioRecorderRecState.class, mControl.getState().getClass());
        update(RecorderStatus.RECORDING, null, null, operation(OperationType.DELETE_FILE));
        assertEquals(AudioRecorderStopState.class, mControl.getState().getClass());
    }

    @Test
    public void onlyTheRecordingJustMadeOpensPlayback() {
        Entry recorded = entry("a.wav");
        update(RecorderStatus.STOPPED, null, recorded, null);
        assertEquals("not from the idle screen", AudioRecorderStopState.class,
                mControl.getState().getClass());
        update(RecorderStatus.RECORDING, recorded, null, null);
        update(RecorderStatus.STOPPED, null, entry("older.wav"), null);
        assertEquals(AudioRecorderStopState.class, mControl.getState().getClass());

        update(RecorderStatus.RECORDING, recorded, null, null);
        update(RecorderStatus.STOPPED, null, recorded, null);
        assertEquals(AudioRecorderPlaybackState.class, mControl.getState().getClass());
        mControl.onKey(Control.Intents.KEY_ACTION_RELEASE, Control.KeyCodes.KEYCODE_BACK, 0);
        assertEquals("back leaves playback", AudioRecorderStopState.class,
                mControl.getState().getClass());
    }

    @Test
    public void aButtonPressWaitsOnTheBlockedScreenForTheRecorder() {
        update(RecorderStatus.RECORDING, entry("a.wav"), null, null);
        touch(Control.Intents.TOUCH_ACTION_RELEASE, 95, 110);
        assertEquals(AudioRecorderBlockedState.class, mControl.getState().getClass());
        update(RecorderStatus.FINALIZING, null, entry("older.wav"), null);
        update(RecorderStatus.STOPPED, null, entry("older.wav"), null);
        assertEquals(AudioRecorderBlockedState.class, mControl.getState().getClass());
        update(RecorderStatus.PAUSED, null, null, null);
        touch(Control.Intents.TOUCH_ACTION_RELEASE, 95, 110);
        assertEquals("the release that opened pause is ignored", AudioRecorderPauseState.class,
                mControl.getState().getClass());
        touch(Control.Intents.TOUCH_ACTION_RELEASE, 95, 110);
        assertEquals(AudioRecorderBlockedState.class, mControl.getState().getClass());
    }

    @Test
    public void onlyAReleaseOnTheRecordButtonAsksToRecord() {
        update(RecorderStatus.STOPPED, null, null, null);
        touch(Control.Intents.TOUCH_ACTION_PRESS, 95, 110);
        touch(Control.Intents.TOUCH_ACTION_RELEASE, 20, 20);
        touch(Control.Intents.TOUCH_ACTION_RELEASE, 130, 110);
        assertNull(shadowOf(mApp).getNextStartedActivity());
        touch(Control.Intents.TOUCH_ACTION_RELEASE, 60, 76);
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    private void touch(int action, int x, int y) {
        mControl.onTouch(new ControlTouchEvent(action, 0, x, y));
    }

    private void update(RecorderStatus status, Entry entry, Entry selected, Operation operation) {
        RecorderDetails details = new RecorderDetails();
        details.recorderInfo = new RecorderInfo();
        details.recorderInfo.setStatus(status);
        details.playerInfo = new PlayerInfo();
        details.playerInfo.setStatus(PlayerStatus.STOPPED);
        details.entry = entry;
        details.selectedEntry = selected;
        details.operation = operation;
        mAdapter.update(mApp, details);
    }

    private static Entry entry(String name) {
        Entry entry = new Entry();
        entry.setProviderType(ProviderType.PUBLIC);
        entry.setName(name);
        return entry;
    }

    private static Operation operation(OperationType type) {
        Operation operation = new Operation();
        operation.setOperationType(type);
        return operation;
    }
}

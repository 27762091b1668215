package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sonyericsson.extras.liveware.aef.control.Control;
import com.sonyericsson.extras.liveware.host.HostAppStandIn;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.WatchSystem;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * A Smart Watch 2 records through its host, then plays, pauses and deletes the recording. The
 * screens are told apart by their colours (see the costanza layouts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class SmartWatch2ControlTest {

    private static final int MAIN = 0x002000;
    private static final int RECORDING = 0xA00000;
    private static final int PAUSED = 0x806000;
    private static final int PLAYBACK_PAUSED = 0x000080;
    private static final int PLAYBACK_PLAYING = 0x0000A0;
    private static final int DELETE = 0x802000;

    private final WatchSystem mSystem = new WatchSystem();
    private HostAppStandIn mHost;

    @Test
    public void recordsPlaysAndDeletesFromTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mHost = new HostAppStandIn(app, "com.example.smartwatch2", app.getPackageName());
        mHost.requestRegistration(3, "[{\"displays\":[{\"width\":220,\"height\":176}]}]");
        mSystem.pump();
        mHost.start();
        mHost.resume();
        List<byte[]> screens = mHost.getImages();
        mSystem.waitForScreen("main", screens, MAIN);

        release(95, 110);
        mSystem.waitForScreen("recording", screens, RECORDING);
        assertEquals(MicrophoneProvider.MOBILE,
                AuReApp.getModel().getRecorderModel().getRecorderInfo().getMicrophoneProvider());
        release(95, 110);
        mSystem.waitForScreen("paused", screens, PAUSED);
        assertEquals(RecorderStatus.PAUSED, WatchSystem.status());
        release(95, 110); // the release of the press that opened the screen
        release(95, 110);
        mSystem.waitForScreen("recording again", screens, RECORDING);
        release(150, 100);
        Entry entry = mSystem.awaitRecording();
        mSystem.waitForScreen("playback", screens, PLAYBACK_PAUSED);

        release(115, 110);
        mSystem.waitUntil("playing", () -> player() == PlayerStatus.PLAYING);
        assertEquals(entry, AuReApp.getModel().getPlayerModel().getPlayerInfo().getEntry());
        mSystem.waitForScreen("playing", screens, PLAYBACK_PLAYING);
        release(115, 110);
        mSystem.waitUntil("playback paused", () -> player() == PlayerStatus.PAUSED);
        // The watch hears of the pause from the player's model before its next button.
        mSystem.pass(1000);
        release(200, 10);
        mSystem.pass(600);
        mSystem.waitForScreen("delete", screens, DELETE);
        File file = AuReApp.getModel().getInternalPublicModel().getFile(entry);
        release(115, 110);
        mSystem.waitUntil("playback stopped", () -> player() == PlayerStatus.STOPPED);
        mSystem.waitUntil("the recording deleted", () -> !file.exists());
        assertNull(AuReApp.getModel().getEntryModel().getEntry(entry.getUri()));
        assertFalse(mHost.isStopRequested());
    }

    private void release(int x, int y) throws Exception {
        mHost.touch(Control.Intents.TOUCH_ACTION_PRESS, x, y);
        mHost.touch(Control.Intents.TOUCH_ACTION_RELEASE, x, y);
        mSystem.pump();
    }

    private static PlayerStatus player() {
        return AuReApp.getModel().getPlayerModel().getPlayerInfo().getStatus();
    }
}

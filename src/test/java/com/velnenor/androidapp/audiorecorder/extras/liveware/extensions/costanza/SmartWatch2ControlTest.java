package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.costanza;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** A Smart Watch 2 records, plays, pauses and deletes; screens by their layouts' colours. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class SmartWatch2ControlTest {

    // Created with the test instance, so permissions, storage, the microphone and the recorder
    // service are ready before the test method runs.
    private final WatchSystem mSystem = new WatchSystem();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void recordsPlaysAndDeletesFromTheWatch() throws Exception {
        HostAppStandIn host = new HostAppStandIn(mApp, "com.example.sw2", mApp.getPackageName());
        // This display size is what isColor's bottom-middle pixel is measured against.
        host.requestRegistration(3, "[{\"displays\":[{\"width\":220,\"height\":176}]}]");
        // Pumped so the intents caused by the registration reach the extension before the host
        // starts it.
        mSystem.pump();
        host.start();
        host.resume();
        List<byte[]> screens = host.getImages();
        mSystem.waitForScreen("main", screens, 0x002000);

        release(host, 95, 110);
        mSystem.waitForScreen("recording", screens, 0xA00000);
        // The recording uses the MOBILE microphone provider.
        assertEquals(MicrophoneProvider.MOBILE,
                AuReApp.getModel().getRecorderModel().getRecorderInfo().getMicrophoneProvider());
        release(host, 95, 110);
        mSystem.waitForScreen("paused", screens, 0x806000);
        release(host, 95, 110); // the release of the press that opened the screen
        // This second release is the one that resumes the recording.
        release(host, 95, 110);
        mSystem.waitForScreen("recording again", screens, 0xA00000);
        // A touch at another point stops the recording and saves it.
        release(host, 150, 100);
        Entry entry = mSystem.awaitRecording();
        mSystem.waitForScreen("playback", screens, 0x000080);

        release(host, 115, 110);
        mSystem.waitUntil("playing", () -> player() == PlayerStatus.PLAYING);
        // The player plays the entry that was just recorded.
        assertEquals(entry, AuReApp.getModel().getPlayerModel().getPlayerInfo().getEntry());
        mSystem.waitForScreen("playing", screens, 0x0000A0);
        release(host, 115, 110);
        mSystem.waitUntil("playback paused", () -> player() == PlayerStatus.PAUSED);
        mSystem.pass(1000); // the watch hears of the pause before its next button
        release(host, 200, 10);
        mSystem.pass(600);
        mSystem.waitForScreen("delete", screens, 0x802000);
        // The file is resolved before deleting, so its absence can be checked afterwards.
        File file = AuReApp.getModel().getInternalPublicModel().getFile(entry);
        release(host, 115, 110);
        mSystem.waitUntil("playback stopped, file deleted",
                () -> player() == PlayerStatus.STOPPED && !file.exists());
        // The delete removes the entry from the model as well as the file.
        assertNull(AuReApp.getModel().getEntryModel().getEntry(entry.getUri()));
    }

    private void release(HostAppStandIn host, int x, int y) throws Exception {
        // A full press and release pair, followed by a pump so the intents it caused are
        // delivered.
        host.touch(Control.Intents.TOUCH_ACTION_PRESS, x, y);
        host.touch(Control.Intents.TOUCH_ACTION_RELEASE, x, y);
        mSystem.pump();
    }

    private static PlayerStatus player() {
        return AuReApp.getModel().getPlayerModel().getPlayerInfo().getStatus();
    }
}

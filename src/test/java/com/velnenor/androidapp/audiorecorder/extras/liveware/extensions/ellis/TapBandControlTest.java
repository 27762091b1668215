package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.ellis;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sonyericsson.extras.liveware.host.HostAppStandIn;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.ExtService;
import com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.WatchSystem;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A tap band records through its host: taps 0, 1 and 2 start or resume, pause and stop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class TapBandControlTest {

    @Test
    public void tapsStartPauseResumeAndStopARecording() throws Exception {
        WatchSystem system = new WatchSystem();
        HostAppStandIn host = startBand(system, "[0,1,2]");

        host.tap(0);
        system.waitUntil("recording", () -> WatchSystem.status() == RecorderStatus.RECORDING);
        assertEquals(MicrophoneProvider.MOBILE,
                AuReApp.getModel().getRecorderModel().getRecorderInfo().getMicrophoneProvider());
        // Tap 1 pauses the recording.
        host.tap(1);
        system.waitUntil("paused", () -> WatchSystem.status() == RecorderStatus.PAUSED);
        // Tap 0 resumes a paused recording as well as starting a new one.
        host.tap(0);
        system.waitUntil("resumed", () -> WatchSystem.status() == RecorderStatus.RECORDING);
        host.tap(2);
        // Tap 2 stops the recording, and awaitRecording then checks its entry and samples.
        system.awaitRecording();
    }

    /** A band offering only pause and stop taps is served, not a crash of the extension. */
    @Test
    public void aBandWithOnlyTapsOneAndTwoGetsAControl() throws Exception {
        // There is no assertion beyond startBand's own, so the test passes if registration and
        // start throw nothing.
        startBand(new WatchSystem(), "[1,2]");
    }

    /** Registers a band with the given tap actions and no display, and starts its control. */
    private static HostAppStandIn startBand(WatchSystem system, String taps) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostAppStandIn host = new HostAppStandIn(app, "com.example.tapband", app.getPackageName());
        // The taps string is spliced into the JSON, so "[1,2]" yields
        // {"displays":[],"taps":[1,2]}.
        host.requestRegistration(2, "[{\"displays\":[],\"taps\":" + taps + "}]");
        system.pump();
        // The registration must have been accepted under this extension's key.
        assertEquals(ExtService.EXTENSION_KEY, host.getRegistration().getString("extension_key"));
        host.start();
        // Pumped again so the intents caused by the start are delivered before any tap.
        system.pump();
        return host;
    }
}

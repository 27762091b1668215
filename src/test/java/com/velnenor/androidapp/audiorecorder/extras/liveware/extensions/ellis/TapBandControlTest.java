package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.ellis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sonyericsson.extras.liveware.host.HostAppStandIn;
import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.WatchSystem;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TapBandControlTest {

    @Test
    public void tapsStartPauseResumeAndStopARecording() throws Exception {
        WatchSystem system = new WatchSystem();
        Application app = RuntimeEnvironment.getApplication();
        HostAppStandIn host = new HostAppStandIn(app, "com.example.tapband.host", app.getPackageName());
        host.requestRegistration(2, "[{\"displays\":[],\"taps\":[0,1,2]}]");
        system.pump();
        assertNotNull(host.getRegistration());
        host.start();
        system.pump();

        host.tap(0);
        system.waitUntil("recording", () -> status() == RecorderStatus.RECORDING);
        Thread.sleep(300);
        host.tap(1);
        system.waitUntil("paused", () -> status() == RecorderStatus.PAUSED);
        host.tap(0);
        system.waitUntil("resumed", () -> status() == RecorderStatus.RECORDING);
        Thread.sleep(300);
        host.tap(2);
        system.waitUntil("stopped", () -> status() == RecorderStatus.STOPPED);
        Entry entry = AuReApp.getModel().getEntryModel().getLastEntry();
        System.out.println("ENTRY " + entry.toJsonString() + " uri=" + entry.getUri());
    }

    private static RecorderStatus status() {
        return AuReApp.getModel().getRecorderModel().getRecorderInfo().getStatus();
    }
}

package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.WatchSystem;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.RecorderStatus;
import com.velnenor.smartwear.swr30.ExtensionService;
import com.velnenor.smartwear.swr30.host.Swr30HostStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

/**
 * An SWR30 band records through the phone's Bluetooth headset link: a tap on its main control
 * starts the recording, its controls follow the recorder, a tap stops it. The controls are told
 * apart by their colours (see the eugene layouts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class Swr30BandControlTest {

    private static final String BAND = "00:11:22:AA:BB:CC";
    private static final String CONTROL = "band-control-1";
    private static final int MAIN = 0x002000;
    private static final int WAITING = 0x404040;
    private static final int RECORDING = 0xA00000;
    private static final int STOPPING = 0x202080;

    @Test
    public void aTapRecordsThroughTheBandsHeadsetLink() throws Exception {
        WatchSystem system = new WatchSystem();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice(BAND));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);

        Swr30HostStandIn host = new Swr30HostStandIn(app);
        system.service(AureExtensionService.class);
        assertTrue(host.bind(app.getPackageName()));
        system.waitUntil("the host bound", host::isConnected);
        host.connectionStatus(ExtensionService.CONNECTION_STATUS_CONNECTED, BAND);
        system.pump();
        assertEquals(BAND, AuReApp.getModel().getSettingsModel().getBluetoothAddress());

        host.startControl(CONTROL);
        List<byte[]> screens = host.getImages();
        system.waitForScreen("main", screens, MAIN);
        system.pass(600);
        host.tap(CONTROL);
        system.waitForScreen("waiting", screens, WAITING);
        system.waitForScreen("recording", screens, RECORDING);
        assertEquals(RecorderStatus.RECORDING, WatchSystem.status());
        assertEquals(MicrophoneProvider.EUGENE,
                AuReApp.getModel().getRecorderModel().getRecorderInfo().getMicrophoneProvider());
        assertEquals(0, host.getAutoStopMode());

        system.pass(3100);
        int shown = screens.size();
        host.tap(CONTROL);
        system.awaitRecording();
        system.waitForScreen("main again", screens, MAIN);
        assertTrue("the stopping control came between",
                WatchSystem.isColor(screens.get(shown), STOPPING));
        assertFalse("the headset link is released",
                headset.isAudioConnected(adapter.getRemoteDevice(BAND)));
    }
}

/*
 * Records on an SWR30 band from start to stop through the app's extension service. It marks the
 * band as a connected Bluetooth headset, binds a host object to the service and reports the band
 * connected. It then taps the control and watches the screens the service renders. Rendered
 * screens collect as PNG byte arrays in the host's image list, and each step waits for a screen of
 * a given colour. The headset proxy must be in place before the connection report, and the first
 * tap must wait until screen updates have stopped.
 */
package com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.eugene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.extras.liveware.extensions.WatchSystem;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.MicrophoneProvider;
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
 * An SWR30 band records over the phone's Bluetooth headset link: a tap on the main control
 * starts, a tap on the recording control stops; controls by their layouts' colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class Swr30BandControlTest {

    // The band's Bluetooth address, used for the remote device and the connection report, and
    // expected back from the settings after the report.
    private static final String BAND = "00:11:22:AA:BB:CC";
    // Colour the main control's screen is recognised by when passed to waitForScreen.
    private static final int MAIN = 0x002000;

    @Test
    public void aTapRecordsThroughTheBandsHeadsetLink() throws Exception {
        WatchSystem system = new WatchSystem();
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BAND);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        // Registers the band as a connected headset device and hands this headset out as the
        // default adapter's HEADSET proxy, so later audio-connected checks read this object.
        shadowOf(headset).addConnectedDevice(band);
        shadowOf(BluetoothAdapter.getDefaultAdapter())
                .setProfileProxy(BluetoothProfile.HEADSET, headset);

        Swr30HostStandIn host = new Swr30HostStandIn(app);
        system.service(AureExtensionService.class);
        assertTrue(host.bind(app.getPackageName()));
        // Binding is asserted first and the connection is then awaited separately, since
        // isConnected is polled rather than true at once.
        system.waitUntil("the host bound", host::isConnected);
        host.connectionStatus(ExtensionService.CONNECTION_STATUS_CONNECTED, BAND);
        // Lets the service handle the connection report before the stored address is read.
        system.pump();
        assertEquals(BAND, AuReApp.getModel().getSettingsModel().getBluetoothAddress());

        host.startControl("1");
        // The loop below relies on this list growing as screens arrive, so it is read live rather
        // than as a snapshot.
        List<byte[]> screens = host.getImages();
        system.waitForScreen("main", screens, MAIN);
        int shown;
        // Ends once a 600 ms pass adds no screen; for example, if the size is 3 before and after
        // the pass, the tap goes in with the control settled.
        do { // each update of an idle recorder restarts the main control and its tap delay
            shown = screens.size();
            system.pass(600);
        } while (screens.size() != shown);
        host.tap("1");
        // Waits for the recording screen colour; the newest screen is then decoded to look for its
        // label.
        system.waitForScreen("recording", screens, 0xA00000);
        byte[] png = screens.get(screens.size() - 1);
        Bitmap recording = BitmapFactory.decodeByteArray(png, 0, png.length);
        int label = 0; // white text on the red screen, centred
        // Only the middle third of the rows is scanned, and a green value above 128 separates
        // light label pixels from the red background, whose green stays low.
        for (int y = recording.getHeight() / 3; y < recording.getHeight() * 2 / 3; y++) {
            for (int x = 0; x < recording.getWidth(); x++) {
                label += Color.green(recording.getPixel(x, y)) > 128 ? 1 : 0;
            }
        }
        assertTrue("the recording label", label > 0);
        // screens.get(shown) is the first screen after the quiet period, so the first reaction to
        // the tap must be the waiting colour before the red one.
        assertTrue("waiting first", WatchSystem.isColor(screens.get(shown), 0x404040));
        assertEquals(MicrophoneProvider.EUGENE,
                AuReApp.getModel().getRecorderModel().getRecorderInfo().getMicrophoneProvider());
        assertTrue(headset.isAudioConnected(band));

        // Lets the recording run a while before the second tap.
        system.pass(3100);
        // Resets shown so that screens.get(shown) below is the first screen drawn after the stop
        // tap.
        shown = screens.size();
        host.tap("1");
        system.awaitRecording();
        system.waitForScreen("main again", screens, MAIN);
        assertTrue("stopping first", WatchSystem.isColor(screens.get(shown), 0x202080));
        // Stopping must also take down the headset audio link that recording opened.
        assertFalse(headset.isAudioConnected(band));
    }
}

/*
 * Tests the storage choice and how the card is written. The first test makes a card present and
 * granted, picks it in the storage dialog, and checks that the setting changes and a new
 * recording's bytes land in the card's "external recordings" folder. It then removes the card and
 * sends the media-removed broadcast. The app falls back to public storage and asks again, and
 * choosing private memory then decides where the next recording goes. The second test writes the
 * same name twice through SdCardStorage and checks that the shorter second write fully replaces
 * the first.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.filestorage;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.pickStorage;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.startMain;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.HostSdCard;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.recordings.PlaybackHost;
import com.velnenor.androidapp.audiorecorder.model.SettingsModel;
import com.velnenor.androidapp.audiorecorder.receiver.ExternalStorageReceiver;
import com.velnenor.androidapp.audiorecorder.service.recorder.RecordingEntryFactory;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.common.model.file.sdcard.SdCardPreference;
import com.velnenor.androidapp.common.model.file.sdcard.SdCardStorage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class,
        HostSdCard.TwoVolumes.class, HostSdCard.BundleQueries.class})
public class FileStorageDialogTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    // Asks the entry factory which storage a new WAV recording would use, without recording
    // anything.
    private static ProviderType nextRecording(MainActivity activity) {
        return RecordingEntryFactory.newInstance(activity, AudioFormat.WAV, (short) 1)
                .getProviderType();
    }

    @Test
    public void chosenStorageTakesTheNextRecordingAndALostCardAsksAgain() throws Exception {
        PlaybackHost host = new PlaybackHost().start();
        MainActivity activity = startMain();
        // Inserting the card gives a real folder in the temporary directory that the two-volume
        // shadow reports as a card.
        File card = HostSdCard.insert(mFolder.newFolder());
        new File(card, "external recordings").mkdirs(); // granted earlier
        // Storing the tree URI as the card path is what makes the card count as granted.
        new SdCardPreference(activity).setSdCardPath(HostSdCard.TREE.toString());
        // Refreshing the SDCARD provider lets it see the card before the dialog lists the options.
        AuReApp.getProviderManager().refresh(ProviderType.SDCARD);
        SettingsModel settings = AuReApp.getModel().getSettingsModel();

        FileStorageDialog.show(activity.getSupportFragmentManager());
        // Idle so the dialog shown through the fragment manager is on screen before a storage is
        // picked.
        shadowOf(Looper.getMainLooper()).idle();
        pickStorage(ShadowDialog.getLatestDialog(), ProviderType.SDCARD);
        // Picking a storage updates the setting at once; no OK step is needed.
        assertEquals(ProviderType.SDCARD, settings.getFileStorageLocation());
        short[] samples = host.feedMicrophone(4410);
        Entry entry = host.record();
        assertEquals(ProviderType.SDCARD, entry.getProviderType());
        // The new recording lands on the card sample for sample, under its own name.
        assertArrayEquals(samples, HostMedia.readSamples(
                new File(card, "external recordings/" + entry.getName())));

        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_REMOVED);
        // The system's broadcast; Robolectric drops the manifest filter's file scheme, so it is
        // routed to the app's receiver by name.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(card))
                .setComponent(new ComponentName(activity, ExternalStorageReceiver.class)));
        // The receiver's fallback is asynchronous, so the test polls until the setting reads
        // PUBLIC and the storage dialog is showing again.
        waitFor(() -> settings.getFileStorageLocation() == ProviderType.PUBLIC
                && ShadowDialog.getLatestDialog().isShowing());
        pickStorage(ShadowDialog.getLatestDialog(), ProviderType.PRIVATE);
        assertEquals(ProviderType.PRIVATE, settings.getFileStorageLocation());
        // The choice takes effect for the very next recording, as the factory reports it.
        assertEquals(ProviderType.PRIVATE, nextRecording(activity));
    }

    /** A file saved again to the card under its name holds the new content only. */
    @Test
    public void savingAShorterFileAgainLeavesNoOldBytesOnTheCard() throws Exception {
        MainActivity activity = startMain();
        File folder = new File(HostSdCard.insert(mFolder.newFolder()), "external recordings");
        // The folder is created up front, so the grant is in place before any file is written.
        folder.mkdirs(); // granted earlier
        new SdCardPreference(activity).setSdCardPath(HostSdCard.TREE.toString());
        SdCardStorage card = AuReApp.getModel().getSdCardStorage();

        // The first write leaves four bytes; the second write under the same name has only two.
        card.createFile("clip", "audio/x-wav", new ByteArrayInputStream(new byte[] {1, 2, 3, 4}));
        card.createFile("clip", "audio/x-wav", new ByteArrayInputStream(new byte[] {5, 6}));
        // A single file shows that the second write replaced the first instead of creating a
        // second copy beside it.
        assertEquals(1, folder.listFiles().length);
        // Reading back exactly {5, 6} shows that none of the old trailing bytes 3 and 4 remain.
        assertArrayEquals(new byte[] {5, 6}, Files.readAllBytes(folder.listFiles()[0].toPath()));
    }
}

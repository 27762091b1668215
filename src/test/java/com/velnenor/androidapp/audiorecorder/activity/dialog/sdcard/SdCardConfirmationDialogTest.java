/*
 * Covers moving a recording to a card the app can see but has not been granted. Choosing SDCARD in
 * the move dialog leads to a confirmation, and confirming it starts SdCardPathActivity. That
 * activity asks the system for a document tree, and the test answers with the card's tree URI and
 * read and write grants. Once granted, the move completes: the row and the file are on the card
 * only, with the same samples. The default storage also becomes the card.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.sdcard;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.addRecording;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.chooseOption;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.folder;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.pickStorage;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.row;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.startMain;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.FileOpsTesting;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.HostSdCard;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.dialog.fileoption.RecordingOption;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.common.activity.sdcard.SdCardPathActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class,
        HostSdCard.TwoVolumes.class, HostSdCard.BundleQueries.class})
public class SdCardConfirmationDialogTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void movesToTheCardOnceTheUserGrantsIt() throws Exception {
        MainActivity activity = startMain();
        // The card is inserted, but no path is stored in SdCardPreference, so there is no grant
        // yet.
        File card = HostSdCard.insert(mFolder.newFolder());
        short[] samples = FileOpsTesting.tone(4410);
        Entry entry = addRecording(ProviderType.PUBLIC, "Card.wav", samples);
        AuReApp.getProviderManager().refresh(ProviderType.SDCARD); // the card is seen, not granted

        // Because the card is not granted, picking it opens a confirmation dialog instead of
        // moving the file straight away.
        pickStorage(chooseOption(activity, entry, RecordingOption.MOVE_FILE), ProviderType.SDCARD);
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's posted work start the next activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SdCardPathActivity.class.getName(), next.getComponent().getClassName());
        // setup() runs the activity through its lifecycle, and that is when it asks for the tree
        // picker.
        SdCardPathActivity path = Robolectric.buildActivity(SdCardPathActivity.class, next)
                .setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(path).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        // The result is delivered as the system picker would: RESULT_OK with the tree URI and the
        // read and write grant flags.
        shadowOf(path).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(HostSdCard.TREE).addFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

        // The move resumes on its own after the grant, so the test polls until the card row
        // appears.
        waitFor(() -> row(ProviderType.SDCARD, "Card.wav") != null);
        assertNull(row(ProviderType.PUBLIC, "Card.wav"));
        assertFalse(new File(folder(ProviderType.PUBLIC), "Card.wav").exists());
        // The file sits in the card's "external recordings" folder with the original samples.
        assertArrayEquals(samples,
                HostMedia.readSamples(new File(card, "external recordings/Card.wav")));
        // The grant also switches the default storage to the card; this is set later, so it is
        // polled too.
        waitFor(() -> AuReApp.getModel().getSettingsModel().getFileStorageLocation()
                == ProviderType.SDCARD);
    }
}

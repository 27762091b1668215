/*
 * Checks moving a recording from public to private storage through the move dialog. After the move
 * toast, the row must exist only under PRIVATE and report that provider. The public file must be
 * gone, and the private file must hold exactly the original samples.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.move;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.addRecording;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.chooseOption;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.folder;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.pickStorage;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.row;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.velnenor.androidapp.audiorecorder.FileOpsTesting;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.dialog.fileoption.RecordingOption;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class MoveFileDialogTest {

    @Test
    public void movesTheFileAndItsRowToTheChosenStorage() throws Exception {
        MainActivity activity = startMain();
        // A tone, not silence, so the byte-for-byte comparison after the move can detect corrupted
        // content.
        short[] samples = FileOpsTesting.tone(4410);
        Entry entry = addRecording(ProviderType.PUBLIC, "Trip.wav", samples);
        // chooseOption returns the move dialog, and picking PRIVATE in it starts the move; there
        // is no separate confirmation.
        pickStorage(chooseOption(activity, entry, RecordingOption.MOVE_FILE), ProviderType.PRIVATE);

        // The toast marks the end of the move, so the rows and files checked below are in their
        // final state.
        FileOpsTesting.waitForToast("\"Trip\" moved");
        assertEquals(ProviderType.PRIVATE, row(ProviderType.PRIVATE, "Trip.wav").getProviderType());
        // A null public row shows the move did not leave a copy behind.
        assertNull(row(ProviderType.PUBLIC, "Trip.wav"));
        assertFalse(new File(folder(ProviderType.PUBLIC), "Trip.wav").exists());
        assertArrayEquals(samples,
                HostMedia.readSamples(new File(folder(ProviderType.PRIVATE), "Trip.wav")));
    }
}

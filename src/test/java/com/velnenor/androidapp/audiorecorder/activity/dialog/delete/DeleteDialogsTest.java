/*
 * Checks that deleting a recording from its row's options removes only that recording. Two silent
 * recordings are added, the first is deleted through its delete dialog, and the test waits for the
 * confirmation toast. After that exactly one row remains in the public list, and the deleted file
 * is gone from the public folder.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.delete;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.addRecording;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.chooseOption;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.folder;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.rows;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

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
public class DeleteDialogsTest {

    @Test
    public void deletesTheChosenRecording() throws Exception {
        MainActivity activity = startMain();
        // Each recording is 4410 silent samples; the content is irrelevant here, only which file
        // and row survive.
        Entry one = addRecording(ProviderType.PUBLIC, "One.wav", new short[4410]);
        // The second recording is there so the row count after deletion proves that only the
        // chosen entry was removed.
        addRecording(ProviderType.PUBLIC, "Two.wav", new short[4410]);

        AlertDialog single = (AlertDialog) chooseOption(activity, one, RecordingOption.DELETE);
        single.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the toast holds the test until the delete has finished; checking rows or the
        // file earlier could see the old state.
        FileOpsTesting.waitForToast("\"One\" deleted");
        assertEquals(1, rows(ProviderType.PUBLIC).size());
        assertFalse(new File(folder(ProviderType.PUBLIC), "One.wav").exists());
    }
}

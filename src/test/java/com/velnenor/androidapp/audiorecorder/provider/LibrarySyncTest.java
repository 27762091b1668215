/*
 * Checks that the provider manager's list of recordings follows the files on disk. The first test
 * writes two WAVs to the public folder, refreshes and polls until the rows appear, then deletes
 * one and refreshes again until its row goes. The second test fills the private folder with a
 * directory, a text file, a broken WAV, an empty WAV and one real recording, and expects only the
 * real one listed.
 */
package com.velnenor.androidapp.audiorecorder.provider;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.folder;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.row;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.rows;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velnenor.androidapp.audiorecorder.AuReApp;
import com.velnenor.androidapp.audiorecorder.FileOpsTesting;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class LibrarySyncTest {

    @Test
    public void recordingsFolderIsListedAndFollowsTheDisk() throws Exception {
        FileOpsTesting.mountStorage();
        // 44100 mono samples are 1 s; the second file's 88200 are 2 s, hence its duration of 2000
        // ms.
        File first = HostMedia.writeWav(new File(folder(ProviderType.PUBLIC), "First.wav"),
                (short) 1, new short[44100]);
        HostMedia.writeWav(new File(folder(ProviderType.PUBLIC), "Second.wav"),
                (short) 1, new short[88200]);

        AuReApp.getProviderManager().refresh();
        // Refresh does not fill the rows before returning, so the count is polled.
        waitFor(() -> rows(ProviderType.PUBLIC).size() == 2);
        assertEquals(2000, row(ProviderType.PUBLIC, "Second.wav").getDuration());
        assertEquals(AudioFormat.WAV, row(ProviderType.PUBLIC, "First.wav").getFormat());

        // The file is removed from disk only; the row must drop out on the next refresh.
        first.delete();
        AuReApp.getProviderManager().refresh();
        waitFor(() -> rows(ProviderType.PUBLIC).size() == 1);
        assertNull(row(ProviderType.PUBLIC, "First.wav"));
    }

    @Test
    public void onlyPlayableAudioFilesBecomeRows() throws Exception {
        FileOpsTesting.mountStorage();
        File folder = folder(ProviderType.PRIVATE);
        new File(folder, "Folder.wav").mkdirs();
        // A file beginning like a WAV header but named as text.
        Files.write(new File(folder, "notes.txt").toPath(), "RIFF".getBytes());
        Files.write(new File(folder, "Broken.wav").toPath(), "not audio".getBytes());
        // A well-formed header with zero samples, which still must not become a row.
        HostMedia.writeWav(new File(folder, "Empty.wav"), (short) 1, new short[0]);
        FileOpsTesting.addRecording(ProviderType.PRIVATE, "Good.wav", FileOpsTesting.tone(4410));

        // Only Good.wav counts; the directory named like a WAV and the other files are left out.
        assertEquals(1, rows(ProviderType.PRIVATE).size());
        // Files in the private folder must not show up under the public provider.
        assertTrue(rows(ProviderType.PUBLIC).isEmpty());
    }
}

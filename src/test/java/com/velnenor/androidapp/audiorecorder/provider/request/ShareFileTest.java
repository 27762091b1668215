/*
 * Shares a private recording through the main activity's recording options. It waits for the
 * started chooser, unwraps the SEND intent inside it, and checks its type and content URI. It then
 * reads that URI through the content resolver and compares the bytes with the file on disk.
 */
package com.velnenor.androidapp.audiorecorder.provider.request;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.addRecording;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.chooseOption;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.folder;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.startMain;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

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

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class ShareFileTest {

    @Test
    public void offersTheRecordingToOtherAppsThroughTheFileProvider() throws Exception {
        MainActivity activity = startMain();
        Entry entry = addRecording(ProviderType.PRIVATE, "Song.wav", FileOpsTesting.tone(4410));
        chooseOption(activity, entry, RecordingOption.SHARE);
        // Sharing starts the activity later, so the test polls with peek, which leaves the intent
        // in place for getNextStartedActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The path is a root segment, then the folder name with its space encoded as %20, then the
        // file name.
        assertEquals("content://com.velnenor.androidapp.audiorecorder.fileprovider"
                + "/recordings/voice%20recordings/Song.wav", uri.toString());
        byte[] expected = Files.readAllBytes(new File(folder(ProviderType.PRIVATE), "Song.wav").toPath());
        // The buffer is sized to the file on disk; readFully throws EOFException if the provider
        // serves fewer bytes.
        byte[] served = new byte[expected.length];
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            new DataInputStream(in).readFully(served);
        }
        assertArrayEquals(expected, served);
    }
}

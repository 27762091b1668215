/*
 * Checks the details dialog reached the way a user reaches it: record three seconds, open the
 * recordings list, tap a row's overflow button, then pick DETAILS from the options. Each detail
 * row is read as its title plus its description, and the rows are matched to RecordingDetails by
 * ordinal. The expected text covers the name, the creation date formatted with the default locale,
 * the length, the format and the storage.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.dialog.fileoption.RecordingOption;
import com.velnenor.androidapp.audiorecorder.activity.recordings.PlaybackHost;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.Date;

/**
 * The details of a recording, opened from its row's options: name, date, length, format and
 * storage, as the recorder saved them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class})
public class RecordingDetailsDialogTest {

    // JUnit creates a fresh instance for each test method, so every test gets its own started
    // host.
    private final PlaybackHost mHost = new PlaybackHost().start();

    @Test
    public void optionsThenDetails_showsTheFactsOfTheRecording() throws Exception {
        // 3 × 44100 samples make a three-second recording, which is why the length row reads
        // 00:00:03.
        mHost.feedMicrophone(3 * 44100);
        Entry entry = mHost.record();
        ListView list = (ListView) mHost.openRecordings().findViewById(R.id.recordings_list);
        // The row appears only after the list has loaded, so the test polls until exactly one
        // audio row is present.
        mHost.await(() -> PlaybackHost.audioRows(list).size() == 1);
        int position = PlaybackHost.audioRows(list).get(0);

        // getChildAt counts only the visible children, so the adapter position is shifted by the
        // first visible position before the row's view is looked up.
        assertTrue(list.getChildAt(position - list.getFirstVisiblePosition())
                .findViewById(R.id.overflow).performClick());
        // Idling runs the click's posted work, so the options dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // DETAILS is found by comparing each item, so the test does not depend on where it sits in
        // the options list.
        for (int i = 0; i < options.getCount(); i++) {
            if (options.getItemAtPosition(i) == RecordingOption.DETAILS) {
                options.performItemClick(null, i, i);
            }
        }
        // A different list in the latest dialog means the details dialog has replaced the options
        // dialog.
        mHost.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list) != options);
        ListView details = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);

        // There is one child per RecordingDetails value; row() relies on this one-to-one,
        // ordinal-ordered layout.
        assertEquals(RecordingDetails.values().length, details.getChildCount());
        assertEquals("Name: " + entry.getSimpleName(), row(details, RecordingDetails.NAME));
        assertEquals("Date: " + DateFormat.getDateTimeInstance().format(
                new Date(entry.getTimestamp())), row(details, RecordingDetails.CREATION_DATE));
        assertEquals("Length: 00:00:03", row(details, RecordingDetails.LENGTH));
        // The format row must match the recorder's settings as saved with the recording.
        assertEquals("Format: Superior, 44 kHz 16 bit WAV 705 kbps mono",
                row(details, RecordingDetails.FORMAT));
        assertEquals("Storage: Phone memory, Music folder", row(details, RecordingDetails.STORAGE));
    }

    /** The title and the text of a detail's row. */
    private static String row(ListView details, RecordingDetails detail) {
        // The child index is taken to be the ordinal, which holds only while every detail row is
        // visible.
        View row = details.getChildAt(detail.ordinal());
        return ((TextView) row.findViewById(R.id.title)).getText().toString()
                + ((TextView) row.findViewById(R.id.description)).getText().toString();
    }
}

/*
 * Tests the filters offered by the apply-filters option, each of which writes an edited copy
 * beside the original. The input is one second of a 1 kHz sine with amplitude 2000 riding on a
 * constant offset of 8000. The wind filter must leave the same number of samples but take the
 * average close to zero. Normalization must raise the loudest sample to a fixed level without
 * changing the length.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.filter;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.addRecording;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.chooseOption;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.folder;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.row;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.startMain;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.R;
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
public class ApplyFilterDialogTest {

    // Opens the filter list, checks that the filter sits at its ordinal, taps it, then waits for
    // the copy's row before reading the copy's samples from the public folder.
    private static short[] apply(MainActivity activity, Entry entry, RecordingFilter filter,
            String newName) throws Exception {
        ListView list = chooseOption(activity, entry, RecordingOption.APPLY_FILTERS)
                .findViewById(R.id.list);
        int position = filter.ordinal();
        // Asserting the item first means a reordered list fails here, instead of silently applying
        // the wrong filter.
        assertEquals(filter, list.getItemAtPosition(position));
        list.performItemClick(null, position, position);
        waitFor(() -> row(ProviderType.PUBLIC, newName) != null);
        return HostMedia.readSamples(new File(folder(ProviderType.PUBLIC), newName));
    }

    @Test
    public void windFilterAndNormalizeWriteEditedCopies() throws Exception {
        MainActivity activity = startMain();
        short[] samples = new short[44100];
        long sum = 0;
        for (int i = 0; i < samples.length; i++) {
            // This is a 1 kHz sine at 44100 samples per second with amplitude 2000 around 8000, so
            // the samples stay between 6000 and 10000.
            samples[i] = (short) (8000 + 2000 * Math.sin(i * 2 * Math.PI * 1000 / 44100));
            sum += samples[i];
        }
        Entry entry = addRecording(ProviderType.PUBLIC, "Windy.wav", samples);

        short[] filtered = apply(activity, entry, RecordingFilter.WIND_FILTER, "Windy (1).wav");
        long filteredSum = 0;
        for (short s : filtered) {
            filteredSum += s;
        }
        assertEquals(samples.length, filtered.length);
        // One second holds a whole number of cycles, so the sine averages out and the mean is the
        // 8000 offset, within 1.
        assertEquals(8000, sum / samples.length, 1);
        assertTrue(Math.abs(filteredSum / filtered.length) < 200); // the offset (wind) is gone

        // Both filters are applied to the original entry, and "(1)" is already taken, so the
        // second copy is named "(2)".
        short[] normalized = apply(activity, entry, RecordingFilter.NORMALIZATION, "Windy (2).wav");
        short peak = 0;
        for (short s : normalized) {
            peak = (short) Math.max(peak, s);
        }
        // 32767 × 10^(−3/20) ≈ 32767 × 0.708 ≈ 23197, so the peak of 10000 is scaled by about
        // 2.32.
        assertEquals(23197, peak, 1); // the loudest sample is brought to -3 dB of full scale
        assertEquals(samples.length, normalized.length);
    }
}

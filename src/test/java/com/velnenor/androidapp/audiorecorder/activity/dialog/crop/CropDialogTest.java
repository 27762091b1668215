/*
 * Exercises the crop dialog end to end under Robolectric, with the media and playback shadows
 * listed in @Config. The first test records a real ten-second input and sets the range bar thumbs.
 * It checks the "start / end" label, plays the preview and compares what was heard against the
 * matching slice of the input. It then confirms twice and checks that a new "(1).wav" copy holds
 * exactly the chosen seconds while the original keeps its full length. The second test builds an
 * entry in memory, with no audio file, to check how thumb indices map to seconds and that an empty
 * range cannot be confirmed.
 */
package com.velnenor.androidapp.audiorecorder.activity.dialog.crop;

import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.chooseOption;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.folder;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.row;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.startMain;
import static com.velnenor.androidapp.audiorecorder.FileOpsTesting.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.R;
import com.velnenor.androidapp.audiorecorder.activity.MainActivity;
import com.velnenor.androidapp.audiorecorder.activity.dialog.fileoption.RecordingOption;
import com.velnenor.androidapp.audiorecorder.activity.recordings.PlaybackHost;
import com.velnenor.androidapp.audiorecorder.shared.model.Entry;
import com.velnenor.androidapp.audiorecorder.shared.model.ProviderType;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.PlayerStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Retriever.class, HostMedia.Scanner.class,
        PlaybackHost.Speaker.class})
public class CropDialogTest {

    // Reads the duration label, which the tests expect to read as the range start, a slash, then
    // the range end, each as hh:mm:ss.
    private static String shown(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.duration)).getText().toString();
    }

    @Test
    public void previewsAndKeepsJustTheChosenRange() throws Exception {
        PlaybackHost host = new PlaybackHost().start();
        // Feeds 441000 samples, which is ten seconds at 44100 per second, and keeps them so the
        // preview and the cropped file can be compared against the exact source samples.
        short[] samples = host.feedMicrophone(44100 * 10);
        Entry entry = host.record();
        MainActivity activity = startMain();
        AlertDialog crop = (AlertDialog) chooseOption(activity, entry, RecordingOption.CROP);
        ((RangeBar) crop.findViewById(R.id.rangeBar)).setThumbIndices(2, 7);
        // For this ten-second recording each thumb index counts one second, so indices 2 and 7
        // read as 00:00:02 and 00:00:07.
        assertEquals("00:00:02 / 00:00:07", shown(crop));
        // Opening the dialog and moving the thumbs each stopped the player; a user's tap on play
        // comes after the player handled those.
        host.await(() -> host.playerService() == null);

        crop.findViewById(R.id.play_button).performClick(); // the preview plays 2 s to 7 s
        host.await(() -> PlaybackHost.player() == PlayerStatus.PLAYING
                && crop.findViewById(R.id.pause_button).getVisibility() == View.VISIBLE);
        // Lets one second of playback pass, so at least 44100 samples must have been heard, as the
        // next line checks.
        host.pass(1000);
        short[] heard = host.heard();
        assertTrue(heard.length >= 44100);
        // The heard samples must match the source from sample 88200 (2 s × 44100) onward, which
        // shows the preview starts at the left thumb rather than at zero.
        assertArrayEquals(Arrays.copyOfRange(samples, 44100 * 2, 44100 * 2 + heard.length), heard);

        // Idling the main looper lets the dialog opened by OK be shown before its own positive
        // button is clicked.
        crop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The cropped result is saved as a copy under the recording's simple name plus " (1)".
        String name = entry.getSimpleName() + " (1).wav";
        waitFor(() -> row(ProviderType.PUBLIC, name) != null);
        short[] cropped = HostMedia.readSamples(new File(folder(ProviderType.PUBLIC), name));
        // Seven minus two leaves five seconds, so the copy must hold 220500 samples and no more.
        assertEquals(44100 * 5, cropped.length);
        assertArrayEquals(Arrays.copyOfRange(samples, 44100 * 2, 44100 * 2 + cropped.length),
                cropped);
        // The original row still reports 10000 ms, so cropping left the source recording
        // untouched.
        assertEquals(10000, row(ProviderType.PUBLIC, entry.getName()).getDuration());
    }

    @Test
    public void thumbsMapToSecondsAndAnEmptyRangeCannotBeConfirmed() throws Exception {
        MainActivity activity = startMain();
        // Only the provider, name, format and duration are set; the dialog lays out its bar and
        // label from the 120000 ms duration alone.
        Entry entry = new Entry();
        entry.setProviderType(ProviderType.PUBLIC);
        entry.setName("Long.wav");
        entry.setFormat(AudioFormat.WAV);
        entry.setDuration(120000);
        AlertDialog crop = (AlertDialog) chooseOption(activity, entry, RecordingOption.CROP);
        RangeBar bar = crop.findViewById(R.id.rangeBar);
        assertEquals("00:00:00 / 00:02:00", shown(crop));
        bar.setThumbIndices(5, 50); // 61 ticks of 2 s each
        // Index 5 × 2 s gives 10 s and index 50 × 2 s gives 100 s, which reads as 00:01:40.
        assertEquals("00:00:10 / 00:01:40", shown(crop));
        assertTrue(crop.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // The last index, 60 × 2 s, lands exactly on the 120 s length, so the end of the recording
        // can be reached.
        bar.setThumbIndices(1, 60);
        assertEquals("00:00:02 / 00:02:00", shown(crop));
        // Equal thumbs make a zero-length range, and OK is then disabled.
        bar.setThumbIndices(30, 30);
        assertFalse(crop.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }
}

/*
 * Runs audio effects on small WAV files and checks the samples they write. run writes the samples
 * to one temporary WAV, describes it with an AudioInfo, and creates the effect from that source
 * with a channel on a second temporary file. It starts and releases the effect, then reads the
 * target back. The tests cover normalization gain and its cap, and the wind filter's removal of a
 * steady offset per channel and across chunk boundaries.
 */
package com.velnenor.androidapp.audiorecorder.media.fx;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.velnenor.androidapp.audiorecorder.HostMedia;
import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioInfo;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioEffectTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Returns the decoded samples the effect wrote, interleaved the same way as the input.
     */
    private short[] run(AudioEffectFactory.EffectType type, short channels, short[] samples)
            throws Exception {
        File source = HostMedia.writeWav(mFolder.newFile(), channels, samples);
        File target = mFolder.newFile();
        // Duration in ms assumes 44100 Hz; for 8000 stereo samples it is 8000000 / 44100 = 181,
        // then / 2 = 90 ms, all in integer division.
        AudioInfo info = new AudioInfo(AudioFormat.WAV, "in.wav",
                samples.length * 1000L / 44100 / channels, channels, source.length(), 0);
        AudioEffect effect = AudioEffectFactory.create(RuntimeEnvironment.getApplication(),
                new SeekableChannel(ParcelFileDescriptor.open(target,
                        ParcelFileDescriptor.MODE_READ_WRITE)), info, Uri.fromFile(source), type);
        // The target is read only after start and release have both returned.
        effect.start();
        effect.release();
        return HostMedia.readSamples(target);
    }

    @Test
    public void normalizeLiftsThePeakToMinus3DbButBoostsAtMost40Db() throws Exception {
        short[] loud = run(AudioEffectFactory.EffectType.NORMALIZATION, (short) 1,
                new short[] {8192, -8192, 2048, 0});
        // 32767 × 10^(−3/20) ≈ 23197, so a peak of 8192 is raised by about 2.83.
        assertEquals(23197, loud[0], 1);
        assertEquals(-23197, loud[1], 1);
        assertEquals(8192, loud[2], 2); // same gain, 4 times
        assertEquals(0, loud[3]);

        short[] quiet = run(AudioEffectFactory.EffectType.NORMALIZATION, (short) 1,
                new short[] {50, -25});
        // With the gain capped at 100, 50 becomes 5000 and −25 becomes −2500.
        assertEquals(5000, quiet[0], 1); // 56 dB to full scale, limited to 40 dB (x100)
        assertEquals(-2500, quiet[1], 1);
    }

    @Test
    public void windFilterRemovesTheOffsetOfEachChannel() throws Exception {
        // 8000 interleaved values are 4000 frames, left at even and right at odd indices.
        short[] stereo = new short[8000];
        for (int i = 0; i < stereo.length; i += 2) {
            stereo[i] = 6000; // left: a steady push, as wind gives
            // i steps by 2, so i % 4 flips each frame and the right channel alternates every
            // frame, the highest frequency the rate can carry.
            stereo[i + 1] = (short) (i % 4 == 0 ? 3000 : -3000); // right: a high tone
        }
        short[] out = run(AudioEffectFactory.EffectType.WIND_FILTER, (short) 2, stereo);
        assertEquals(stereo.length, out.length);
        // The first 2000 values are skipped to give the filter time to settle; after that the left
        // offset must be gone and the right tone kept within 600.
        for (int i = 2000; i < out.length; i += 2) {
            assertEquals(0, out[i], 5);
            assertEquals(stereo[i + 1], out[i + 1], 600);
        }
    }

    /** A recording longer than one chunk is filtered without a click at the chunk's end. */
    @Test
    public void windFilterKeepsItsStateAcrossChunks() throws Exception {
        short[] mono = new short[30000];
        Arrays.fill(mono, (short) 6000);
        // Every value from 2000 on must stay near zero, so any jump in filter state at a chunk
        // boundary would fail the check.
        short[] out = run(AudioEffectFactory.EffectType.WIND_FILTER, (short) 1, mono);
        assertEquals(mono.length, out.length);
        for (int i = 2000; i < out.length; i++) {
            assertEquals(0, out[i], 5);
        }
    }
}

/*
 * Checks the bytes the WAV, AMR and AAC encoders write. encode writes a packet twice, waits for
 * the file to reach the size expected at a pause and starts the encoder again as a resume. It then
 * writes once more, stops, and waits for the finish callback. For AMR and AAC a codec registered
 * with ShadowMediaCodec turns each non-empty input into one 10-byte frame, so sizes and frame
 * positions are predictable.
 */
package com.velnenor.androidapp.audiorecorder.shared.media.encoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.ParcelFileDescriptor;

import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The files the encoders write: their headers, and sizes that match the data given. The
 * recorder starts the encoder again on every resume, which must append to the same file.
 */
@RunWith(RobolectricTestRunner.class)
public class EncodersTest {

    /** A stand-in codec: every input buffer with data becomes one 10-byte frame. */
    private static final ShadowMediaCodec.CodecConfig TEN_BYTE_FRAMES =
            new ShadowMediaCodec.CodecConfig(8192, 8192, new ShadowMediaCodec.CodecConfig.Codec() {
                // Produces at most one frame per input buffer.
                @Override
                public void process(ByteBuffer in, ByteBuffer out) {
                    // An empty input, such as the end-of-stream buffer, yields no frame, so three
                    // packets give exactly three frames.
                    if (!in.hasRemaining()) {
                        return;
                    }
                    // The first byte is 1, which the tests look for right after each header.
                    out.put(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
                    // Consumes the whole input so the same data is not handed over again.
                    in.position(in.limit());
                }
            });

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void wave_headerDescribesTheSamplesAppendedAcrossResumes() throws Exception {
        // Six shorts are 12 bytes, three stereo frames, and include both extremes so any change to
        // a value shows.
        short[] packet = {1, -1, 300, -300, 32767, -32768};
        // The paused size is the 44-byte header plus two 12-byte packets, 68 bytes.
        File file = encode(AudioFormat.WAV, (short) 2, packet, 44 + 2 * 12);

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // After the resume the file holds three packets: 44 + 36 = 80 bytes.
        assertEquals(44 + 3 * 12, wav.limit());
        assertEquals("RIFF", new String(wav.array(), 0, 4, "US-ASCII"));
        // The RIFF size counts everything after its first 8 bytes: 80 − 8 = 72.
        assertEquals(36 + 3 * 12, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8, "US-ASCII"));
        // Offsets 20 to 34 hold format 1 (PCM), 2 channels, 44100 Hz, a byte rate of 44100 × 4 =
        // 176400, a block of 4 bytes (2 channels × 2 bytes) and 16 bits.
        assertEquals(1, wav.getShort(20));
        assertEquals(2, wav.getShort(22));
        assertEquals(44100, wav.getInt(24));
        assertEquals(44100 * 4, wav.getInt(28));
        assertEquals(4, wav.getShort(32));
        assertEquals(16, wav.getShort(34));
        assertEquals("data", new String(wav.array(), 36, 4, "US-ASCII"));
        assertEquals(3 * 12, wav.getInt(40));
        short[] data = new short[18];
        ((ByteBuffer) wav.position(44)).asShortBuffer().get(data);
        // Each 6-short slice must equal the packet, proving the resume appended after the old data
        // instead of overwriting it.
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(packet, Arrays.copyOfRange(data, 6 * i, 6 * i + 6));
        }
    }

    @Test
    public void amr_magicHeaderOnceThenTheFrames() throws Exception {
        ShadowMediaCodec.addEncoder("audio/3gpp", TEN_BYTE_FRAMES);
        // 160 mono samples per packet; the pause size is the 6-byte magic plus two 10-byte frames.
        byte[] amr = Files.readAllBytes(encode(AudioFormat.MR122, (short) 1, new short[160], 6 + 2 * 10)
                .toPath());

        // 36 bytes means the magic was written once, not again at the resume.
        assertEquals(6 + 3 * 10, amr.length);
        assertEquals("#!AMR\n", new String(amr, 0, 6, "US-ASCII"));
        assertEquals(1, amr[6]);
    }

    @Test
    public void aac_everyFrameBehindAnAdtsHeaderCountingItsLength() throws Exception {
        // The codec list entry for this format lets an AAC encoder be found by capability;
        // addEncoder then supplies its processing.
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("OMX.google.aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true).build())
                .build());
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", TEN_BYTE_FRAMES);
        // Each frame is a 7-byte ADTS header plus 10 data bytes, 17 in all, so the pause comes at
        // 34.
        byte[] aac = Files.readAllBytes(encode(AudioFormat.AAC64, (short) 2, new short[1024], 2 * 17)
                .toPath());

        assertEquals(3 * 17, aac.length);
        for (int frame = 0; frame < 3; frame++) {
            int at = frame * 17;
            // The 12-bit sync word is all ones: byte 0 and the high nibble of byte 1.
            assertEquals((byte) 0xFF, aac[at]);
            assertEquals(0xF0, aac[at + 1] & 0xF0);
            // The ADTS profile field holds the object type minus one, 1 for AAC LC.
            assertEquals(MediaCodecInfo.CodecProfileLevel.AACObjectLC - 1, (aac[at + 2] >> 6) & 3);
            assertEquals(4, (aac[at + 2] >> 2) & 0xF); // 44100 Hz
            // The 3-bit channel configuration spans bit 0 of byte 2 and the top two bits of byte
            // 3; 2 is stereo.
            assertEquals(2, ((aac[at + 2] & 1) << 2) | ((aac[at + 3] >> 6) & 3));
            // The 13-bit frame length takes 2 bits of byte 3, all of byte 4 and the top 3 bits of
            // byte 5, and counts the header too, so 7 + 10 = 17.
            int length = ((aac[at + 3] & 3) << 11) | ((aac[at + 4] & 0xFF) << 3)
                    | ((aac[at + 5] & 0xFF) >> 5);
            assertEquals(17, length);
            // Byte 7 is the first data byte after the header.
            assertEquals(1, aac[at + 7]);
        }
    }

    /**
     * Encodes the packet twice, waits for the file to reach the given size (a pause), starts the
     * encoder again as a resume does, encodes it once more and stops; returns the file once the
     * encoder reports it finished.
     */
    private File encode(AudioFormat format, short channels, short[] packet, long pausedSize)
            throws Exception {
        File file = mFolder.newFile("out." + format.container());
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file,
                ParcelFileDescriptor.MODE_READ_WRITE);
        // Released by onEncoderFinish, so the file is returned only once the encoder has finished
        // writing.
        final CountDownLatch finished = new CountDownLatch(1);
        Encoder encoder = EncoderFactory.create(RuntimeEnvironment.getApplication(),
                new SeekableChannel(pfd), channels, format, 8192, new Encoder.EncoderListener() {
                    @Override
                    public void onEncoderFinish() {
                        finished.countDown();
                    }
                });
        encoder.start();
        // A fresh copy for each write, so no two writes share an array the encoder may still hold.
        encoder.write(packet.clone());
        encoder.write(packet.clone());
        // Polls for up to 10 s; the exact-size assertion after it also catches a file that grew
        // past the paused size.
        long deadline = System.currentTimeMillis() + 10000;
        while (file.length() < pausedSize && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        assertEquals(pausedSize, file.length());
        // A second start on the same encoder and file, as the recorder does on resume.
        encoder.start();
        encoder.write(packet.clone());
        encoder.stop();
        // Fails if the encoder has not reported finishing within 10 s of stop.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        return file;
    }
}

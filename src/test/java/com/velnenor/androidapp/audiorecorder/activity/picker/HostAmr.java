/*
 * Gives the test host AMR narrow-band encoding and probing. install registers an encoder with
 * Robolectric's MediaCodec shadow, and its process calls turn raw 16-bit PCM into 32-byte frames.
 * encode builds the whole file that a recording of given samples should become, so tests can
 * compare bytes. The Extractor and Retriever shadows both read a file through frames, which counts
 * the frames after the AMR header, and both answer from that one count: one track or none, and a
 * duration of 20 ms a frame. Before setDataSource they answer as they would for a non-AMR file.
 */
package com.velnenor.androidapp.audiorecorder.activity.picker;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

/**
 * The host's AMR narrow-band media services, which a device has and Robolectric lacks: an encoder
 * for MediaCodec's "audio/3gpp" type, and MediaExtractor and MediaMetadataRetriever answers for
 * AMR files. The encoder makes one 32-byte 12.2 kbit/s frame per 20 ms (160 samples) of input:
 * the frame's mode byte, then the first 31 bytes of those samples, so a file shows what the
 * microphone gave. Tests call {@link #install()} and list the shadows in their config.
 */
public final class HostAmr {

    /**
     * Frame sizes shared by the encoder, encode and the tests: 160 samples (320 PCM bytes) go in,
     * 32 bytes come out, and each frame lasts 20 ms. So 8000 samples make 50 frames, 1600 bytes
     * after the header.
     */
    static final int FRAME_SAMPLES = 160;
    static final int FRAME_BYTES = 32;
    static final int FRAME_MILLIS = 20;
    static final byte[] HEADER = "#!AMR\n".getBytes();
    /**
     * The mode byte that starts every frame; both encode and the encoder write it, so their output
     * agrees.
     */
    private static final byte MODE_122 = 0x3C;

    private HostAmr() {
    }

    /** Registers the encoder; {@code ShadowMediaCodec.clearCodecs()} removes it. */
    public static void install() {
        ShadowMediaCodec.addEncoder("audio/3gpp",
                new ShadowMediaCodec.CodecConfig(8192, 8192, new Encoder()));
    }

    /** The file the encoder writes for the given samples (whole frames only). */
    static byte[] encode(short[] samples) {
        // Each frame is the mode byte, then 31 bytes taken low byte first from the frame's first
        // samples. i runs from 0 to 30, so samples 0 to 14 give a low and a high byte each, and
        // the last byte is the low byte of sample 15. A trailing partial frame is dropped, so 8000
        // samples give 50 frames and a 1606-byte file.
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(HEADER, 0, HEADER.length);
        for (int start = 0; start + FRAME_SAMPLES <= samples.length; start += FRAME_SAMPLES) {
            file.write(MODE_122);
            for (int i = 0; i < FRAME_BYTES - 1; i++) {
                short sample = samples[start + i / 2];
                file.write(i % 2 == 0 ? sample & 0xff : (sample >> 8) & 0xff);
            }
        }
        return file.toByteArray();
    }

    private static final class Encoder implements ShadowMediaCodec.CodecConfig.Codec {
        /**
         * Input bytes that do not yet make a full 320-byte frame, carried from one process call to
         * the next.
         */
        private final ByteArrayOutputStream mPending = new ByteArrayOutputStream();

        /**
         * Appends all new input to the carry, writes one frame per complete 320 bytes and keeps
         * the rest: 500 bytes in give one 32-byte frame and leave 180 bytes for the next call. The
         * output is frames with no header, and its bytes match encode's when the PCM arrives low
         * byte first. A full 8192-byte input buffer makes 25 frames, 800 bytes of output.
         */
        @Override
        public synchronized void process(ByteBuffer in, ByteBuffer out) {
            while (in.hasRemaining()) {
                mPending.write(in.get());
            }
            byte[] pcm = mPending.toByteArray();
            int used = 0;
            for (; used + 2 * FRAME_SAMPLES <= pcm.length; used += 2 * FRAME_SAMPLES) {
                out.put(MODE_122).put(pcm, used, FRAME_BYTES - 1);
            }
            mPending.reset();
            mPending.write(pcm, used, pcm.length - used);
        }

        @Override
        public synchronized void onConfigured(MediaFormat format, android.view.Surface surface,
                android.media.MediaCrypto crypto, int flags) {
            // Configuring starts with an empty carry, so bytes left over from an earlier recording
            // never open the next one.
            mPending.reset();
        }
    }

    /** Number of frames of an AMR file, or -1 when it is no AMR file. */
    static int frames(Context context, String path, Uri uri) {
        // A URI with a scheme is opened through the content resolver; otherwise the plain path is
        // read, which is how the String overloads call in with a null context. Any failure, a
        // missing file included, gives -1 as a non-AMR file does. A file that is only the 6-byte
        // header has 0 frames, and the integer division ignores bytes after the last whole frame.
        try (InputStream in = uri != null && uri.getScheme() != null
                ? context.getContentResolver().openInputStream(uri) : new FileInputStream(path)) {
            byte[] file = in.readAllBytes();
            boolean amr = file.length >= HEADER.length
                    && Arrays.equals(Arrays.copyOf(file, HEADER.length), HEADER);
            return amr ? (file.length - HEADER.length) / FRAME_BYTES : -1;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    /** MediaExtractor: one mono 8 kHz "audio/3gpp" track for an AMR file. */
    @Implements(MediaExtractor.class)
    public static class Extractor {
        /**
         * -1 until setDataSource finds an AMR file; the track count answers from it.
         */
        private int mFrames = -1;

        @Implementation
        protected void setDataSource(String path) {
            mFrames = frames(null, path, null);
        }

        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) {
            mFrames = frames(context, uri.getPath(), uri);
        }

        @Implementation
        protected int getTrackCount() {
            return mFrames < 0 ? 0 : 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            // Every index gets the same mono 8 kHz format, since at most one track is ever
            // reported.
            return MediaFormat.createAudioFormat("audio/3gpp", 8000, 1);
        }

        @Implementation
        protected void release() {
        }
    }

    /** MediaMetadataRetriever: 20 ms per frame. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever {
        private int mFrames = -1;

        @Implementation
        protected void setDataSource(String path) {
            mFrames = frames(null, path, null);
        }

        @Implementation
        protected void setDataSource(Context context, Uri uri) {
            mFrames = frames(context, uri.getPath(), uri);
        }

        @Implementation
        protected String extractMetadata(int keyCode) {
            // Only the duration key is answered, in milliseconds: 100 frames give "2000". Other
            // keys, and sources that are not AMR, give null.
            return mFrames < 0 || keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION
                    ? null : String.valueOf(mFrames * FRAME_MILLIS);
        }

        @Implementation
        protected void release() {
        }
    }
}

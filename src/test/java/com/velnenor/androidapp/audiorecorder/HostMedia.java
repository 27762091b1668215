package com.velnenor.androidapp.audiorecorder;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

/**
 * The host's media services for WAV and ADTS (AAC) files. On Android, MediaExtractor and
 * MediaMetadataRetriever read a file's format and duration from its bytes, and the media scanner
 * answers each scan with a media store Uri; Robolectric's own shadows only answer what a test
 * seeded, and its scanner never answers (so every scan waits five seconds). These shadows read
 * the WAV or ADTS headers of the real file and answer scans at once. Tests (and a start) list
 * them in {@code @Config(shadows = ...)}; {@link #writeWav} writes such files.
 */
public final class HostMedia {

    private HostMedia() {
    }

    /** Writes a 16-bit PCM WAV file (44.1 kHz) holding the given interleaved samples. */
    public static File writeWav(File file, short channels, short[] samples) throws IOException {
        file.getParentFile().mkdirs();
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort(channels).putInt(44100)
                .putInt(44100 * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes()).putInt(samples.length * 2);
        for (short s : samples) {
            b.putShort(s);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /** Reads the samples of a 16-bit PCM WAV file whose 44-byte header counts them right. */
    public static short[] readSamples(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        }
        int declared = ByteBuffer.wrap(bytes, 40, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (declared != bytes.length - 44) {
            throw new IOException("The header counts " + declared + " data bytes, the file holds "
                    + (bytes.length - 44));
        }
        ByteBuffer b = ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN);
        short[] samples = new short[(bytes.length - 44) / 2];
        b.asShortBuffer().get(samples);
        return samples;
    }

    /** ADTS sampling frequencies by index. */
    private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000,
            22050, 16000, 12000, 11025, 8000, 7350};

    /**
     * The source's audio track with its duration: "audio/raw" from the 44-byte header of a WAV
     * file, "audio/mp4a-latm" from the ADTS headers of an AAC stream (1024 samples a frame), or
     * null for other files.
     */
    static MediaFormat track(Context context, String path, Uri uri) {
        try (InputStream in = uri != null && uri.getScheme() != null
                ? context.getContentResolver().openInputStream(uri)
                : new FileInputStream(path)) {
            byte[] h = in == null ? new byte[0] : in.readAllBytes();
            ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
            if (h.length >= 44 && "RIFF".equals(new String(h, 0, 4))) {
                MediaFormat wav = MediaFormat.createAudioFormat("audio/raw", b.getInt(24),
                        b.getShort(22));
                wav.setLong(MediaFormat.KEY_DURATION,
                        b.getInt(40) * 1000000L / (b.getInt(24) * b.getShort(22) * 2L));
                return wav;
            }
            if (h.length < 7 || (h[0] & 0xFF) != 0xFF || (h[1] & 0xF0) != 0xF0) {
                return null;
            }
            int rate = ADTS_RATES[(h[2] >> 2) & 0xF];
            MediaFormat aac = MediaFormat.createAudioFormat("audio/mp4a-latm", rate,
                    (h[2] & 1) << 2 | (h[3] & 0xC0) >> 6);
            int frames = 0;
            for (int at = 0, length = 7; at + 7 <= h.length && length >= 7; at += length) {
                length = (h[at + 3] & 3) << 11 | (h[at + 4] & 0xFF) << 3 | (h[at + 5] & 0xFF) >> 5;
                frames++;
            }
            aac.setLong(MediaFormat.KEY_DURATION, frames * 1024 * 1000000L / rate);
            return aac;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** MediaExtractor: the track of a WAV file or an AAC stream. */
    @Implements(MediaExtractor.class)
    public static class Extractor {
        private MediaFormat mTrack;

        @Implementation
        protected void setDataSource(String path) {
            mTrack = track(null, path, null);
        }

        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) {
            mTrack = track(context, uri.getPath(), uri);
        }

        @Implementation
        protected int getTrackCount() {
            return mTrack == null ? 0 : 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            return mTrack;
        }

        @Implementation
        protected void release() {
        }
    }

    /** MediaMetadataRetriever: the duration of the track. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever {
        private MediaFormat mTrack;

        @Implementation
        protected void setDataSource(String path) {
            mTrack = track(null, path, null);
        }

        @Implementation
        protected void setDataSource(Context context, Uri uri) {
            mTrack = track(context, uri.getPath(), uri);
        }

        @Implementation
        protected String extractMetadata(int keyCode) {
            if (mTrack == null || keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION) {
                return null;
            }
            return String.valueOf(mTrack.getLong(MediaFormat.KEY_DURATION) / 1000);
        }

        @Implementation
        protected void release() {
        }
    }

    /** MediaScannerConnection: each scanned file gets its media store row and Uri at once. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                Uri uri = null;
                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
                    uri = context.getContentResolver().insert(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                } catch (RuntimeException e) {
                    // Not indexed: the scan answers without a Uri.
                }
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }
    }
}

/*
 * Maps each AudioFormat constant to the Decoder subclass that reads it, so callers never name the
 * package-private decoder classes. The decoder is only constructed here. The caller then runs
 * start, read and stop on it.
 */
package com.velnenor.androidapp.audiorecorder.shared.media.decoder;

import android.content.Context;
import android.net.Uri;

import com.velnenor.androidapp.audiorecorder.shared.model.resource.AudioFormat;

/**
 * Factory class which creates the decoder that reads a file of a given format.
 */
public final class DecoderFactory {

    /**
     * Private so the class cannot be instantiated; only the static method is used.
     */
    private DecoderFactory() {
    }

    /**
     * Builds the {@code Decoder} matching the given format. Nothing is opened until
     * {@link Decoder#start()}.
     *
     * @param context Application {@code Context}
     * @param format {@code AudioFormat} of the file
     * @param uri the file to decode
     * @param bufferSize the largest chunk, in bytes of PCM, that one read gives
     * @return the decoder for the given format
     */
    public static Decoder create(Context context, AudioFormat format, Uri uri, int bufferSize) {
        // Checked first because a switch on a null enum throws NullPointerException instead of
        // this clearer error.
        if (format == null) {
            throw new IllegalArgumentException("AudioFormat cannot be null.");
        }

        Decoder decoder;
        switch (format) {
            case WAV:
                // PCM needs no codec, so wave files are read in plain Java.
                decoder = new WaveDecoder(context, uri, bufferSize);
                break;
            // These four formats share one decoder; the platform codec handles the differences
            // between them.
            case AAC128:
            case AAC32:
            case AAC64:
            case MR122:
                decoder = new CodecDecoder(context, uri, bufferSize);
                break;
            // Any other AudioFormat constant has no decoder and is rejected here, before anything
            // is opened.
            default:
                throw new IllegalArgumentException(
                        "No decoder for the specified AudioFormat.");
        }
        return decoder;
    }
}

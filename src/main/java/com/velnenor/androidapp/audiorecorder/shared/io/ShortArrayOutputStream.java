/*
 * Lets 16-bit samples go into and come out of a growable byte buffer as little-endian byte pairs
 * over the same storage, so decoded PCM can be taken as bytes or as shorts. Both conversions hold
 * the stream's lock, so a sample array is appended or copied out whole even when other threads
 * write.
 */
package com.velnenor.androidapp.audiorecorder.shared.io;

import java.io.ByteArrayOutputStream;

/**
 * A byte array output stream that also takes and gives 16-bit PCM samples.
 * <p>
 * Samples are stored as little-endian byte pairs, the byte order of PCM in WAV files and of the
 * platform's audio buffers, so bytes written by a decoder can be read back as shorts and shorts
 * written by a recorder can be read back as bytes for a codec.
 */
public class ShortArrayOutputStream extends ByteArrayOutputStream {

    /**
     * Creates a stream with the default initial capacity; it grows as needed.
     */
    public ShortArrayOutputStream() {
        super();
    }

    /**
     * Appends the given samples, each as two little-endian bytes.
     *
     * @param samples the 16-bit samples to append.
     */
    public synchronized void write(short[] samples) {
        int length = samples.length;
        // Two bytes per sample, so 3 samples take 6 bytes.
        byte[] bytes = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            short sample = samples[i];
            // Low byte first: sample -2 (0xFFFE) becomes 0xFE, then 0xFF. The shift is arithmetic,
            // so the mask keeps only the eight wanted bits.
            bytes[2 * i] = (byte) (sample & 0xff);
            bytes[2 * i + 1] = (byte) ((sample >> 8) & 0xff);
        }
        // One bulk write appends every pair and grows buf as needed.
        write(bytes, 0, bytes.length);
    }

    /**
     * Gives the written content as 16-bit samples read as little-endian byte pairs. A trailing odd
     * byte, which is half a sample, is left out.
     *
     * @return a new array with the samples written since the last reset.
     */
    public synchronized short[] toShortArray() {
        // count is the number of valid bytes in the inherited buf. Integer division drops an odd
        // last byte, so 5 bytes give 2 samples.
        int length = count / 2;
        short[] samples = new short[length];
        for (int i = 0; i < length; i++) {
            // The low byte is masked to stay unsigned, and the high byte keeps its sign when
            // shifted, so 0xFE, 0xFF gives 0xFFFFFFFE, which casts to -2.
            samples[i] = (short) ((buf[2 * i] & 0xff) | (buf[2 * i + 1] << 8));
        }
        return samples;
    }
}

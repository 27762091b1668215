/*
 * Holds the format fields and data size of a wave file and turns them into the 44 header bytes on
 * request. Block align and byte rate are derived again on each call from the stored fields. Only
 * the data size can change after construction, so one instance can write the header at the start
 * and again once the data is done.
 */
package com.velnenor.androidapp.audiorecorder.shared.media;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The canonical 44-byte RIFF/WAVE header: a "RIFF" chunk of type "WAVE" holding a 16-byte
 * "fmt " chunk and the start of the "data" chunk, all numbers little-endian.
 * <p>
 * The audio data follows the header directly, so it starts at byte 44. An encoder writes the
 * header with a data size of 0 when it starts, and writes it again with the real size through
 * {@link #setNumBytes(int)} when it is done.
 */
public class WaveHeader {
    /**
     * Size in bytes of the header written by {@link #toByteArray()}.
     */
    static final int HEADER_SIZE = 44;

    /**
     * Size of the "fmt " chunk body for PCM.
     */
    private static final int FMT_CHUNK_SIZE = 16;

    /**
     * Bytes of the RIFF chunk that come before the audio data and after the RIFF size field:
     * "WAVE", the "fmt " chunk with its id and size, and the "data" id and size.
     */
    private static final int RIFF_OVERHEAD = HEADER_SIZE - 8;

    private final short mFormat;
    private final short mNumChannels;
    private final int mSampleRate;
    private final short mBitsPerSample;
    private int mNumBytes;

    /**
     * Creates a header.
     *
     * @param format the format tag, 1 for PCM.
     * @param numChannels the number of interleaved channels.
     * @param sampleRate the number of sample frames per second.
     * @param bitsPerSample the bits of one sample of one channel, for example 16.
     * @param numBytes the size in bytes of the audio data that follows the header.
     */
    public WaveHeader(short format, short numChannels, int sampleRate, short bitsPerSample,
            int numBytes) {
        mFormat = format;
        mNumChannels = numChannels;
        mSampleRate = sampleRate;
        mBitsPerSample = bitsPerSample;
        mNumBytes = numBytes;
    }

    /**
     * Sets the size in bytes of the audio data, written into the "data" and "RIFF" sizes by the
     * next {@link #toByteArray()}.
     *
     * @param numBytes the size in bytes of the audio data.
     */
    public void setNumBytes(int numBytes) {
        mNumBytes = numBytes;
    }

    /**
     * Builds the 44 header bytes.
     *
     * @return a new array of {@value #HEADER_SIZE} bytes.
     */
    public byte[] toByteArray() {
        // For 2 channels at 16 bits: 2 * 16 / 8 = 4 bytes per frame. At 44100 Hz the byte rate is
        // 44100 * 4 = 176400.
        int blockAlign = mNumChannels * mBitsPerSample / 8;
        int byteRate = mSampleRate * blockAlign;

        // The buffer is filled in order with exactly 44 bytes, so the returned array has no unused
        // space.
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        putId(header, "RIFF");
        // The RIFF size counts everything after this field: 36 + 1000 data bytes gives 1036, and
        // the file is 8 + 1036 = 1044 bytes.
        header.putInt(RIFF_OVERHEAD + mNumBytes);
        putId(header, "WAVE");
        putId(header, "fmt ");
        header.putInt(FMT_CHUNK_SIZE);
        header.putShort(mFormat);
        header.putShort(mNumChannels);
        header.putInt(mSampleRate);
        header.putInt(byteRate);
        header.putShort((short) blockAlign);
        header.putShort(mBitsPerSample);
        putId(header, "data");
        header.putInt(mNumBytes);
        // Returns the backing array, which is newly allocated on each call.
        return header.array();
    }

    private static void putId(ByteBuffer buffer, String id) {
        for (int i = 0; i < 4; i++) {
            // Each char is cast to one byte, so ids must be 4 ASCII characters.
            buffer.put((byte) id.charAt(i));
        }
    }
}

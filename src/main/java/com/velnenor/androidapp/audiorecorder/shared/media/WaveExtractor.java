/*
 * Parses a RIFF/WAVE header once, in the constructor. It walks the chunk list from byte 12 up to
 * the "data" chunk, keeping the first 16 bytes of the "fmt " chunk found before it. The format
 * fields and data offset become final fields read by the getters, and the audio size is the rest
 * of the file cut to whole frames. Every read goes through readAt, which seeks, fills a
 * little-endian buffer, and throws EOFException if the file ends first.
 */
package com.velnenor.androidapp.audiorecorder.shared.media;

import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the format of a PCM wave file from its RIFF chunks and finds where its audio data lies.
 * <p>
 * The size of the audio data is taken from the file size, not from the "data" chunk size: a
 * recording that stopped before its header was rewritten still says 0 (or the size of an earlier
 * session) there, while the data written so far runs to the end of the file.
 */
public class WaveExtractor {
    private static final int FORMAT_PCM = 1;
    private static final int FORMAT_EXTENSIBLE = 0xFFFE;

    /**
     * The PCM part of the "fmt " chunk: format, channels, sample rate, byte rate, block align and
     * bits per sample.
     */
    private static final int FMT_PCM_SIZE = 16;

    private final short mChannelCount;
    private final int mSampleRate;
    private final short mBitsPerSample;
    private final long mDataOffset;
    private final long mNumBytes;

    /**
     * Reads the header of the wave file in the given channel. The channel's position is moved
     * while reading.
     *
     * @param channel the channel holding a wave file.
     * @throws IOException if the channel cannot be read or holds no PCM wave file.
     */
    public WaveExtractor(SeekableChannel channel) throws IOException {
        long fileSize = channel.size();

        // The first 12 bytes are the "RIFF" id, its size and the "WAVE" type, so chunk walking
        // starts at position 12.
        ByteBuffer riff = readAt(channel, 0, 12);
        String riffId = readId(riff);
        riff.getInt(); // RIFF size, left unfinished by an interrupted recording
        if (!"RIFF".equals(riffId) || !"WAVE".equals(readId(riff))) {
            throw new IOException("Not a RIFF/WAVE file");
        }

        ByteBuffer fmt = null;
        long dataOffset = -1;
        long position = 12;
        // Walks the chunks up to "data"; any chunk before it other than "fmt " is skipped.
        while (position + 8 <= fileSize) {
            ByteBuffer chunkHeader = readAt(channel, position, 8);
            String id = readId(chunkHeader);
            // Read as unsigned, so sizes above 2^31 stay positive. With even padding, a 5-byte
            // chunk at position 12 puts the next header at 12 + 8 + 5 + 1 = 26.
            long chunkSize = chunkHeader.getInt() & 0xffffffffL;
            if ("data".equals(id)) {
                // The data chunk's own size is not read; the audio size comes from the file size
                // below.
                dataOffset = position + 8;
                break;
            }
            if ("fmt ".equals(id)) {
                if (chunkSize < FMT_PCM_SIZE) {
                    throw new IOException("Wave format chunk too short");
                }
                // Only the 16 PCM bytes are read, so any extra bytes of a longer format chunk are
                // skipped by the position step.
                fmt = readAt(channel, position + 8, FMT_PCM_SIZE);
            }
            // Chunks are padded to an even size.
            position += 8 + chunkSize + (chunkSize & 1);
        }

        if (fmt == null || dataOffset < 0) {
            throw new IOException("Wave file without format or data chunk");
        }

        // The format tag is read as unsigned so the extensible tag compares equal to its int
        // constant.
        int format = fmt.getShort() & 0xffff;
        if (format != FORMAT_PCM && format != FORMAT_EXTENSIBLE) {
            throw new IOException("Wave file is not PCM: format " + format);
        }
        mChannelCount = fmt.getShort();
        mSampleRate = fmt.getInt();
        fmt.getInt(); // byte rate, derived from the other fields
        // Block align is the frame size in bytes, used below to drop a partial frame.
        int blockAlign = fmt.getShort() & 0xffff;
        mBitsPerSample = fmt.getShort();
        mDataOffset = dataOffset;

        // Clamped at 0 for a file that ends right after the data chunk header.
        long numBytes = Math.max(0, fileSize - dataOffset);
        // A write cut short may leave half a frame at the end; only whole frames count.
        if (blockAlign > 0) {
            // With a file of 1001 bytes, data at 44 and block align 4: 957 bytes minus 957 % 4 = 1
            // gives 956.
            numBytes -= numBytes % blockAlign;
        }
        mNumBytes = numBytes;
    }

    /**
     * @return the number of interleaved channels.
     */
    public short getChannelCount() {
        return mChannelCount;
    }

    /**
     * @return the number of sample frames per second.
     */
    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * @return the bits of one sample of one channel.
     */
    public short getBitsPerSample() {
        return mBitsPerSample;
    }

    /**
     * @return the size in bytes of the whole frames of audio data from the data offset to the end
     * of the file.
     */
    public long getNumBytes() {
        return mNumBytes;
    }

    /**
     * @return the position in the file of the first byte of audio data, 44 for a canonical header.
     */
    public long getDataOffset() {
        return mDataOffset;
    }

    private static ByteBuffer readAt(SeekableChannel channel, long position, int length)
            throws IOException {
        // Little-endian to match RIFF, so getInt and getShort read the fields as stored.
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        channel.position(position);
        // A channel read may return fewer bytes than asked, so reading repeats until the buffer is
        // full.
        while (buffer.hasRemaining()) {
            if (channel.read(buffer) < 0) {
                throw new EOFException("Wave file ends inside its header");
            }
        }
        buffer.flip();
        return buffer;
    }

    private static String readId(ByteBuffer buffer) {
        char[] id = new char[4];
        for (int i = 0; i < 4; i++) {
            // Each byte becomes one char from 0 to 255, so ASCII ids compare equal to string
            // literals.
            id[i] = (char) (buffer.get() & 0xff);
        }
        return new String(id);
    }
}

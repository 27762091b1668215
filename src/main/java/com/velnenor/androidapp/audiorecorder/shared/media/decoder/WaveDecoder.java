/*
 * Reads wave files with 16-bit samples and hands out their audio data in chunks of whole frames.
 * start opens the URI through the content resolver, parses the header with WaveExtractor, sizes a
 * reusable buffer and seeks to the data offset. Each read copies the next chunk from the channel
 * into the caller's stream and counts down mRemaining until it returns -1. stop and the failure
 * path of start both close the channel and set it to null.
 */
package com.velnenor.androidapp.audiorecorder.shared.media.decoder;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.io.ShortArrayOutputStream;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.media.WaveExtractor;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This {@link Decoder} reads 16-bit PCM wave files in plain Java: the header is read by
 * {@link WaveExtractor} and the audio data, already PCM, is copied out as it is.
 */
class WaveDecoder extends Decoder {
    private static final int BITS_PER_SAMPLE = 16;

    private SeekableChannel mChannel;
    private ByteBuffer mBuffer;
    /**
     * Bytes per frame: 2 for mono, 4 for stereo. It is used both to size chunks and to drop a
     * partial frame at the end.
     */
    private int mFrameSize;

    /**
     * Audio bytes not yet read.
     */
    private long mRemaining;

    WaveDecoder(Context context, Uri uri, int bufferSize) {
        super(context, uri, bufferSize);
    }

    @Override
    public void start() throws AudioRecorderException {
        try {
            // Opened read-only through the content resolver, so both file and content URIs work.
            ParcelFileDescriptor fd = getContext().getContentResolver()
                    .openFileDescriptor(getUri(), "r");
            if (fd == null) {
                throw new AudioRecorderException("Invalid file Uri");
            }
            mChannel = new SeekableChannel(fd);
            // The extractor moves the channel while parsing, so the channel is positioned at the
            // data again below.
            WaveExtractor extractor = new WaveExtractor(mChannel);
            // Bits per sample and channel count are the only format fields checked; the sample
            // rate is not used here.
            if (extractor.getBitsPerSample() != BITS_PER_SAMPLE
                    || extractor.getChannelCount() <= 0) {
                throw new AudioRecorderException("Only 16-bit PCM wave files are supported");
            }

            // Chunks hold whole frames, so channel interleaving stays aligned from chunk to chunk.
            mFrameSize = extractor.getChannelCount() * BITS_PER_SAMPLE / 8;
            // Mono frames are 2 bytes, so a buffer size of 4097 gives a 4096-byte chunk. A buffer
            // size of 1 still gives one 2-byte frame.
            int chunkSize = Math.max(mFrameSize, getBufferSize() - getBufferSize() % mFrameSize);
            mBuffer = ByteBuffer.allocate(chunkSize);

            // Must come after the extractor is done, since its header reads leave the channel
            // elsewhere.
            mChannel.position(extractor.getDataOffset());
            mRemaining = extractor.getNumBytes();
        } catch (IOException e) {
            closeChannel();
            throw new AudioRecorderException(e);
        } catch (AudioRecorderException e) {
            closeChannel();
            throw e;
        }
    }

    @Override
    public int read(ShortArrayOutputStream os) throws AudioRecorderException {
        // Reset first so the stream never keeps a previous chunk when this read ends early or
        // throws.
        os.reset();
        if (mChannel == null) {
            throw new AudioRecorderException("Decoder not started");
        }
        // Once the counted audio bytes are used up, every later read returns -1 without touching
        // the channel.
        if (mRemaining <= 0) {
            return -1;
        }

        mBuffer.clear();
        // The limit is never above the capacity, so the cast to int cannot overflow, and no byte
        // past the counted audio is read.
        mBuffer.limit((int) Math.min(mBuffer.capacity(), mRemaining));
        try {
            // Reads repeat until the chunk is full, and stop early only at the end of the channel.
            while (mBuffer.hasRemaining()) {
                if (mChannel.read(mBuffer) < 0) {
                    break;
                }
            }
        } catch (IOException e) {
            throw new AudioRecorderException(e);
        }

        int length = mBuffer.position();
        // Only a file cut shorter while reading gives a partial frame here.
        length -= length % mFrameSize;
        // Nothing whole was read, so the data ended early. Zeroing mRemaining makes this and every
        // later read return -1.
        if (length == 0) {
            mRemaining = 0;
            return -1;
        }
        mRemaining -= length;
        os.write(mBuffer.array(), 0, length);
        // Two bytes per sample, so 4096 bytes give 2048 shorts.
        return length / 2;
    }

    @Override
    public void stop() throws AudioRecorderException {
        if (mChannel != null) {
            try {
                mChannel.close();
            } catch (IOException e) {
                throw new AudioRecorderException(e);
            } finally {
                // Cleared even when close throws, so a second stop does nothing.
                mChannel = null;
            }
        }
    }

    /**
     * Used only when start fails. A close error is swallowed so that it does not replace the error
     * that made start fail.
     */
    private void closeChannel() {
        if (mChannel != null) {
            try {
                mChannel.close();
            } catch (IOException e) {
                // Ignored, the start error is the one reported
            }
            mChannel = null;
        }
    }
}

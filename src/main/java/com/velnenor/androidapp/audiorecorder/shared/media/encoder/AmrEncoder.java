/*
 * Encodes 16-bit PCM chunks to AMR with an Android MediaCodec and writes the raw frames to the
 * channel, after a six-byte file magic when the file starts empty. prepare() creates and starts
 * the codec, takes the channel from the base class, and then either writes the magic or seeks to
 * the end to append. write() queues each chunk, draining output while no input buffer is free,
 * then writes any ready frames. release() queues end of stream, drains the rest through
 * drainOutput(), stops the codec and closes the channel. mEncoderLock keeps these three from
 * overlapping.
 */
package com.velnenor.androidapp.audiorecorder.shared.media.encoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;

import java.io.IOException;
import java.nio.ByteBuffer;

class AmrEncoder extends Encoder {

    /**
     * AMR MIME type; the platform's default encoder for it is created.
     */
    private static final String MIME_TYPE = "audio/3gpp";

    /*
     * MediaCodec timeout (microseconds).
     */
    private static final int TIMEOUT = 0;

    /**
     * AMR file magic, written only at offset 0 of an empty file.
     */
    private static final byte[] HEADER = {
            '#', '!', 'A', 'M', 'R', '\n'
    };

    /**
     * Null before prepare() and after release(); write() treats null as not ready.
     */
    private MediaCodec mMediaCodec;

    private final MediaFormat mMediaFormat;

    /**
     * The base class channel, kept from prepare() and closed in release().
     */
    private SeekableChannel mFile;

    /**
     * Holds one encoded frame while it is copied out. It is sized to maxInputSize, so any frame
     * larger than that makes the copy throw IndexOutOfBoundsException.
     */
    private final byte[] mOutData;

    /**
     * Serializes prepare(), write() and release() across the caller and command queue threads.
     */
    private final Object mEncoderLock = new Object();

    public AmrEncoder(Context context, SeekableChannel channel, short channels,
            int sampleRate, int bitsPerSample, int bitRatePerChannel,
            int maxInputSize, EncoderListener listener) {
        super(context, channel, channels, sampleRate, bitsPerSample,
                bitRatePerChannel, listener);
        mMediaFormat = new MediaFormat();
        mMediaFormat.setString(MediaFormat.KEY_MIME, MIME_TYPE);
        mMediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        mMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
        // Total rate is bitRatePerChannel times channels, e.g. 12200 times 1 gives 12200.
        mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, (bitRatePerChannel
                * channels));
        // Caps each input buffer, so each write() chunk must fit in one.
        mMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
        mOutData = new byte[maxInputSize];
    }

    @Override
    protected void prepare() throws AudioRecorderException {
        synchronized (mEncoderLock) {
            // Repeat calls return early once both the codec and the file channel exist.
            if (mMediaCodec != null && mFile != null) {
                return; // Already done
            }
            try {
                // configure() must come before start(), and the channel is taken only after the
                // codec has started.
                mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
                mMediaCodec.configure(mMediaFormat, null, null,
                        MediaCodec.CONFIGURE_FLAG_ENCODE);
                mMediaCodec.start();
                
                mFile = getChannel();
                
                /*
                 * Check if we are appending to an already started encoding
                 * session. In that case, do not add the header again.
                 */
                int currentSize = (int) mFile.size();
                // A size of 0 means a new file, so the magic goes at offset 0. Otherwise the file
                // already holds the magic and earlier frames, and writing resumes at the end: a
                // 1006-byte file continues at 1006.
                if (currentSize == 0) {
                    mFile.position(0);
                    mFile.write(ByteBuffer.wrap(HEADER));
                } else {
                    mFile.position(currentSize);
                }
            } catch (IllegalStateException e) {
                // Codec and file failures surface as the recorder's own checked exception.
                throw new AudioRecorderException(e);
            } catch (IOException e) {
                throw new AudioRecorderException(e);
            }
        }
    }

    /**
     * Queues one PCM chunk, then writes any frames already encoded; frames for this chunk may
     * appear on a later call or in release().
     */
    @Override
    protected void write(byte[] audioData) throws AudioRecorderException {
        synchronized (mEncoderLock) {
            if (mMediaCodec == null) {
                return; // Might be if prepare() has not been called.
            }
            try {
                // The input array is fetched once, before the wait loop, and indexed with the slot
                // that loop finally obtains.
                ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
                ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();

                int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT);
                // With a zero timeout, a busy codec is drained and polled again until an input
                // buffer frees, so the chunk is kept.
                while (inputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // Draining lets the codec free an input slot, and the drained frames reach the
                    // file before any frames of this chunk.
                    drainOutput();
                    outputBuffers = mMediaCodec.getOutputBuffers();
                    inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT);
                }
                if (inputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    // clear() resets position and limit, so the chunk is copied in from index 0.
                    inputBuffer.clear();
                    inputBuffer.put(audioData);
                    // Zero is passed as the presentation time, and no flags are set.
                    mMediaCodec.queueInputBuffer(inputBufferIndex, 0,
                            audioData.length, TIMEOUT, 0);
                }

                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(
                        bufferInfo, TIMEOUT);

                // Both notices return a negative index, so the loop below is skipped for this
                // call.
                if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                        || outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    outputBuffers = mMediaCodec.getOutputBuffers();
                }
                // Iterate while we have an available output buffer.
                while (outputBufferIndex >= 0) {
                    // AMR frames are written as emitted, with no per-frame header, so the written
                    // length equals the frame size.
                    int outputLength = bufferInfo.size;

                    // Only write the AMR data to the file if it is not codec
                    // private data.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        outputBuffer.get(mOutData, 0, bufferInfo.size);
                        outputBuffer.position(bufferInfo.offset);
                        mFile.write(ByteBuffer.wrap(mOutData, 0, outputLength));
                        outputBuffer.clear();
                    }
                    // Every dequeued buffer is returned, config or not, so the codec keeps output
                    // slots free.
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    outputBufferIndex = mMediaCodec.dequeueOutputBuffer(
                            bufferInfo, TIMEOUT);
                }
            } catch (IllegalStateException e) {
                throw new AudioRecorderException(e);
            } catch (IOException e) {
                throw new AudioRecorderException(e);
            } catch (IndexOutOfBoundsException e) {
                throw new AudioRecorderException(e);
            }
        }
    }

    /**
     * Queues an empty end-of-stream buffer once an input slot is free, drains until the
     * end-of-stream output arrives, then stops and frees the codec. The file is closed in finally
     * even if this fails, and close errors are dropped.
     */
    @Override
    protected void release() throws AudioRecorderException {
        synchronized (mEncoderLock) {
            try {
                if (mMediaCodec != null) {
                    boolean eosQueued = false;
                    boolean eosSeen = false;
                    // Zero timeouts make this a polling loop that ends only when drainOutput()
                    // returns true.
                    while (!eosSeen) {
                        if (!eosQueued) {
                            int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT);
                            if (inputBufferIndex >= 0) {
                                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, TIMEOUT,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                eosQueued = true;
                            }
                        }
                        eosSeen = drainOutput();
                    }
                    mMediaCodec.stop();
                    mMediaCodec.release();
                    // Null makes a second release() skip the codec and only close the file.
                    mMediaCodec = null;
                }
            } catch (Exception e) {
                throw new AudioRecorderException(e);
            } finally {
                if (mFile != null) {
                    try {
                        mFile.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }
    }

    /**
     * Writes every frame the codec has ready. Returns true once it releases the buffer flagged end
     * of stream, and false when nothing more is ready. The buffer-set notice refetches the array,
     * while the format notice falls through to the next dequeue.
     */
    private boolean drainOutput() throws IOException {
        ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT);
        while (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = mMediaCodec.getOutputBuffers();
            } else if (outputBufferIndex >= 0) {
                // Config data and empty buffers, such as a bare end-of-stream buffer, are not
                // written.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0
                        && bufferInfo.size > 0) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    outputBuffer.get(mOutData, 0, bufferInfo.size);
                    outputBuffer.position(bufferInfo.offset);
                    mFile.write(ByteBuffer.wrap(mOutData, 0, bufferInfo.size));
                    outputBuffer.clear();
                }
                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                // Checked after release, so the last buffer is still returned to the codec.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
            outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT);
        }
        return false;
    }
}

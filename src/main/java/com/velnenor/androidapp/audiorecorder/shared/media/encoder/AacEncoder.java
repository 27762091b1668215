/*
 * Encodes 16-bit PCM chunks to AAC-LC with an Android MediaCodec and writes each encoded frame to
 * the channel behind a 7-byte ADTS header built from the sample rate and channel count. prepare()
 * picks and starts the codec and takes the channel from the base class. Before prepare(), write()
 * and release() find nothing to act on. write() feeds one chunk per call and drains whatever
 * output is already ready. release() signals end of stream, drains the rest through drainOutput(),
 * then stops the codec and closes the channel. All three hold mEncoderLock, so they never overlap
 * on the codec.
 */
package com.velnenor.androidapp.audiorecorder.shared.media.encoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.media.AdtsHeader;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

class AacEncoder extends Encoder {
    /**
     * AAC Low Complexity profile. The same value goes to both the codec format and the ADTS
     * header, so the headers describe what the codec emits.
     */
    private static final int PROFILE_LEVEL = MediaCodecInfo.CodecProfileLevel.AACObjectLC;

    /**
     * MIME type used both to look up installed encoders and to create the fallback codec.
     */
    private static final String AAC_MIME_TYPE = "audio/mp4a-latm";

    /*
     * MediaCodec timeout (microseconds).
     */
    private static final int TIMEOUT = 0;

    /*
     * The encoder that will be used by default, regardless of what other
     * encoders the device supports.
     */
    private static final String SAMSUNG_ENCODER = "OMX.SEC.aac.enc";

    /**
     * Complete codec configuration built once in the constructor; prepare() passes it to
     * configure() unchanged.
     */
    private final MediaFormat mMediaFormat;

    /**
     * Null until prepare() creates it and again after release(); write() treats null as not ready.
     */
    private MediaCodec mMediaCodec;

    /**
     * Scratch space for one header plus frame. Its length is the max input size, so an encoded
     * frame plus 7 bytes must fit or the copy throws IndexOutOfBoundsException.
     */
    private final byte[] mOutData;

    /**
     * The base class channel, set in prepare() and closed in release().
     */
    private SeekableChannel mFileChannel;

    /**
     * fill() gets the total length including the header and writes the first 7 bytes of mOutData;
     * the payload copy at index 7 follows it.
     */
    private final AdtsHeader mAdtsHeader;

    /**
     * Serializes prepare(), write() and release() whether they are called directly or from the
     * command queue thread.
     */
    private final Object mEncoderLock = new Object();

    public AacEncoder(Context context, SeekableChannel channel, short channels,
            int sampleRate, int bitsPerSample, int bitRatePerChannel,
            int audioData, EncoderListener listener) {
        super(context, channel, channels, sampleRate, bitsPerSample,
                bitRatePerChannel, listener);
        // Both lookups map the raw rate and channel count to the ADTS header's enumerations.
        AdtsHeader.SamplingFrequency fs = AdtsHeader.SamplingFrequency.fromSampleRate(sampleRate);
        AdtsHeader.ChannelConfiguration cc = AdtsHeader.ChannelConfiguration.fromChannels(channels);

        mAdtsHeader = new AdtsHeader(PROFILE_LEVEL, fs, cc);

        mMediaFormat = new MediaFormat();
        mMediaFormat.setString(MediaFormat.KEY_MIME, AAC_MIME_TYPE);
        mMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, PROFILE_LEVEL);
        mMediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        mMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
        // Total bit rate for all channels, e.g. 64000 per channel with 2 channels gives 128000.
        mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, (bitRatePerChannel
                * channels));
        // Caps each input buffer the codec hands out, so each write() chunk must fit in it; the
        // same value sizes mOutData below.
        mMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, audioData);
        mOutData = new byte[audioData];
    }

    @Override
    protected void prepare() throws AudioRecorderException {
        synchronized (mEncoderLock) {
            // Repeat calls are no-ops once both the codec and the channel are set.
            if (mMediaCodec != null && mFileChannel != null) {
                return; // Already done
            }
            try {
                // An empty list, meaning no encoder named with the OMX. prefix supports the type,
                // ends in the exception below before any codec is created.
                List<String> encoders = getEncoderNamesForType(AAC_MIME_TYPE);
                if (encoders.size() > 0) {
                    // The preferred codec name is used when it is installed; otherwise the
                    // platform's default encoder for the MIME type is created.
                    if (encoders.contains(SAMSUNG_ENCODER)) {
                        mMediaCodec = MediaCodec
                                .createByCodecName(SAMSUNG_ENCODER);
                    } else {
                        // Sanity check to create an encoder
                        mMediaCodec = MediaCodec
                                .createEncoderByType(AAC_MIME_TYPE);
                    }
                } else {
                    throw new AudioRecorderException(
                            new IllegalArgumentException("No encoders found"));
                }

                // Must precede start(); the flag makes the codec an encoder rather than a decoder.
                mMediaCodec.configure(mMediaFormat, null, null,
                        MediaCodec.CONFIGURE_FLAG_ENCODE);
                mMediaCodec.start();

                // Taken only after start() succeeds, so a set channel field goes with a started
                // codec.
                mFileChannel = getChannel();
            } catch (IllegalStateException e) {
                // Codec and channel failures surface as the recorder's own checked exception.
                throw new AudioRecorderException(e);
            } catch (IOException e) {
                throw new AudioRecorderException(e);
            }
        }
    }

    /**
     * Scans every codec the platform lists and collects the encoders whose name starts with OMX.
     * and that support mimeType, compared ignoring case. push() adds each name at the front, so
     * names come back in reverse platform order; callers only test size and membership.
     */
    private List<String> getEncoderNamesForType(String mimeType) {
        LinkedList<String> encoderNames = new LinkedList<String>();

        int count = MediaCodecList.getCodecCount();
        for (int c = 0; c < count; c++) {
            final MediaCodecInfo info = MediaCodecList.getCodecInfoAt(c);
            if (info.isEncoder() && info.getName().startsWith("OMX.")) {
                String[] types = info.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        encoderNames.push(info.getName());
                        // Stops at the first matching type, so a codec that lists the type twice
                        // is added once.
                        break;
                    }
                }
            }
        }
        return encoderNames;
    }

    /**
     * Feeds one PCM chunk to the codec and writes any frames already encoded. The outer loop
     * repeats until the chunk is queued and drains output on each pass. Frames for this chunk may
     * only come out on a later call or in release().
     */
    @Override
    protected void write(byte[] audioData) throws AudioRecorderException {
        synchronized (mEncoderLock) {
            if (mMediaCodec == null) {
                return; // Might be if prepare() has not been called.
            }
            try {
                // Set once the chunk enters an input buffer; nothing else ends the outer loop.
                boolean inputQueued = false;
                do {
                    // Both arrays are refetched on each pass, so indices from this pass match the
                    // codec's current buffers.
                    ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
                    ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();

                    int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT);
                    // With a zero timeout, a busy codec makes this pass skip the input; the output
                    // is drained and the input is tried again until the chunk is queued.
                    if (inputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        // clear() resets position and limit, so put() starts at index 0 whatever
                        // the buffer's previous use.
                        inputBuffer.clear();
                        inputBuffer.put(audioData);
                        // Offset 0 and the whole chunk length; TIMEOUT, which is 0, is passed as
                        // the presentation time, and no flags are set.
                        mMediaCodec.queueInputBuffer(inputBufferIndex, 0,
                                audioData.length, TIMEOUT, 0);
                        inputQueued = true;
                    }

                    // Receives size, offset and flags for each dequeued output buffer.
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(
                            bufferInfo, TIMEOUT);

                    // Both notices return a negative index, so the drain loop below is skipped on
                    // this pass.
                    if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
                            || outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        outputBuffers = mMediaCodec.getOutputBuffers();
                    }
                    // Iterate while we have an available output buffer.
                    while (outputBufferIndex >= 0) {
                        int outputLength = bufferInfo.size;

                        // Only write the AAC data to the file if it is not codec
                        // config. Each AAC buffer will be preceded by a header
                        // specifying its size.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                            final int HEADER_LENGTH = 7;
                            // For a 200-byte frame outputLength becomes 207: the header fills
                            // bytes 0 to 6 and the payload starts at index 7.
                            outputLength += HEADER_LENGTH;
                            ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                            // Position and limit bound the read to exactly this frame inside the
                            // codec's buffer.
                            outputBuffer.position(bufferInfo.offset);
                            outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                            mAdtsHeader.fill(mOutData, outputLength);
                            outputBuffer.get(mOutData, HEADER_LENGTH, bufferInfo.size);
                            outputBuffer.position(bufferInfo.offset);

                            // One write per frame keeps header and payload contiguous in the file.
                            mFileChannel.write(ByteBuffer.wrap(mOutData, 0,
                                    outputLength));
                            outputBuffer.clear();
                        }
                        // Every dequeued buffer goes back to the codec, config or not; otherwise
                        // the codec runs out of output buffers and stalls.
                        mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                        // The zero timeout drains only what is already ready and ends on the first
                        // negative index.
                        outputBufferIndex = mMediaCodec.dequeueOutputBuffer(
                                bufferInfo, TIMEOUT);
                    }
                } while (!inputQueued);
            } catch (IllegalStateException e) {
                throw new AudioRecorderException(e);
            } catch (IndexOutOfBoundsException e) {
                // Raised by a buffer index or a copy that falls outside its array.
                throw new AudioRecorderException(e);
            } catch (IOException e) {
                throw new AudioRecorderException(e);
            }
        }
    }

    /**
     * Signals end of stream, writes all remaining frames, then stops and frees the codec. The
     * channel is closed in finally even when codec teardown throws, and close errors are dropped.
     */
    @Override
    protected void release() throws AudioRecorderException {
        synchronized (mEncoderLock) {
            try {
                if (mMediaCodec != null) {
                    // End of stream is signalled and the output drained, as in AmrEncoder, so the
                    // frames the codec still holds reach the file before it stops.
                    boolean eosQueued = false;
                    // Becomes true once drainOutput() has released an output buffer carrying the
                    // end-of-stream flag.
                    boolean eosSeen = false;
                    while (!eosSeen) {
                        // The empty end-of-stream buffer is queued once, as soon as an input slot
                        // is free; until then each pass only drains output.
                        if (!eosQueued) {
                            int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT);
                            if (inputBufferIndex >= 0) {
                                // Zero length with the end-of-stream flag carries no audio, only
                                // the signal.
                                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, TIMEOUT,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                eosQueued = true;
                            }
                        }
                        // With zero timeouts this loop polls without waiting until the codec
                        // reports end of stream.
                        eosSeen = drainOutput();
                    }
                    mMediaCodec.stop();
                    mMediaCodec.release();
                    // Null lets a second release() skip the codec and only close the channel.
                    mMediaCodec = null;
                }
            } catch (Exception e) {
                // Any failure, including an IOException from drainOutput(), becomes an
                // AudioRecorderException after the finally block has closed the channel.
                throw new AudioRecorderException(e);
            } finally {
                if (mFileChannel != null) {
                    try {
                        mFileChannel.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }
    }

    /** Writes the ready frames, each behind its ADTS header; true once the stream has ended. */
    private boolean drainOutput() throws IOException {
        // Same layout as write(): the header occupies the first 7 bytes of mOutData and the
        // payload follows.
        final int HEADER_LENGTH = 7;
        ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT);
        // Loops until nothing is ready. The format-changed notice matches neither branch below and
        // just leads to the next dequeue.
        while (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = mMediaCodec.getOutputBuffers();
            } else if (outputBufferIndex >= 0) {
                // Empty buffers are skipped as well, since the end-of-stream buffer may carry no
                // data and would otherwise be written as a bare header.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0
                        && bufferInfo.size > 0) {
                    int outputLength = bufferInfo.size + HEADER_LENGTH;
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    mAdtsHeader.fill(mOutData, outputLength);
                    outputBuffer.get(mOutData, HEADER_LENGTH, bufferInfo.size);
                    outputBuffer.position(bufferInfo.offset);
                    mFileChannel.write(ByteBuffer.wrap(mOutData, 0, outputLength));
                    outputBuffer.clear();
                }
                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                // Checked after release, so the final buffer is still returned to the codec.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
            outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT);
        }
        // Nothing more is ready yet; release() calls again.
        return false;
    }
}

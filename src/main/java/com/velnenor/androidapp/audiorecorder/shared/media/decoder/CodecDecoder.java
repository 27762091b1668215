/*
 * Decodes the first audio track of a file to 16-bit PCM, handing it out in chunks of whole frames.
 * start opens the extractor, picks the track and starts a codec configured from the track format.
 * Each read runs feed and drain rounds: queueInput moves compressed samples from the extractor
 * into the codec, and drainOutput copies one decoded buffer into mPending. read then gives out at
 * most one chunk of mPending, and later reads use up the rest before the codec is asked for more.
 * Any failure in start and every stop release both the codec and the extractor.
 */
package com.velnenor.androidapp.audiorecorder.shared.media.decoder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.velnenor.androidapp.audiorecorder.shared.io.ShortArrayOutputStream;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * This {@link Decoder} reads compressed files (the app's ADTS AAC and AMR files) through
 * {@link MediaExtractor} and decodes them to 16-bit PCM with {@link MediaCodec}.
 */
class CodecDecoder extends Decoder {
    /**
     * MediaCodec timeout (microseconds).
     */
    private static final long TIMEOUT = 10000;

    /**
     * Feed and drain rounds tried in one read before it returns 0 so that the caller can check
     * for a cancel.
     */
    private static final int MAX_ROUNDS = 50;

    private static final int BYTES_PER_SAMPLE = 2;

    private MediaExtractor mExtractor;
    private MediaCodec mCodec;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    private boolean mInputDone;
    private boolean mOutputDone;

    /**
     * Set by setChannels in start and after an output format change, always a nonzero multiple of
     * the frame size.
     */
    private int mChunkSize;

    /**
     * Decoded PCM not yet given out: one codec output buffer can be larger than a chunk.
     */
    private byte[] mPending = new byte[0];
    /**
     * mPending[mPendingOffset, mPendingOffset + mPendingLength) is the PCM still to give out. A
     * length of 0 means a new codec buffer is needed.
     */
    private int mPendingOffset;
    private int mPendingLength;

    CodecDecoder(Context context, Uri uri, int bufferSize) {
        super(context, uri, bufferSize);
    }

    @Override
    public void start() throws AudioRecorderException {
        try {
            mExtractor = new MediaExtractor();
            mExtractor.setDataSource(getContext(), getUri(), null);

            MediaFormat format = null;
            String mime = null;
            int trackCount = mExtractor.getTrackCount();
            // The loop stops at the first track whose MIME type starts with "audio/". Other tracks
            // stay unselected, so the extractor reads only this one.
            for (int i = 0; i < trackCount && format == null; i++) {
                MediaFormat trackFormat = mExtractor.getTrackFormat(i);
                String trackMime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (trackMime != null && trackMime.startsWith("audio/")) {
                    mExtractor.selectTrack(i);
                    format = trackFormat;
                    mime = trackMime;
                }
            }
            if (format == null) {
                throw new AudioRecorderException("No audio track found");
            }
            // One channel is assumed when the track does not say, giving 2-byte frames until the
            // output format reports otherwise.
            setChannels(format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)
                    ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : 1);

            mCodec = MediaCodec.createDecoderByType(mime);
            // No surface, no crypto and flags 0 configure the codec as a decoder.
            mCodec.configure(format, null, null, 0);
            mCodec.start();
            // Reset so that a restarted decoder does not carry end flags or leftover PCM from an
            // earlier run.
            mInputDone = false;
            mOutputDone = false;
            mPendingLength = 0;
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            releaseAll();
            throw new AudioRecorderException(e);
        } catch (AudioRecorderException e) {
            releaseAll();
            throw e;
        }
    }

    @Override
    public int read(ShortArrayOutputStream os) throws AudioRecorderException {
        // Reset before any check, so the stream is empty whenever nothing is written or an
        // exception is thrown.
        os.reset();
        if (mCodec == null) {
            throw new AudioRecorderException("Decoder not started");
        }
        try {
            // Rounds stop once PCM is pending, the output has ended, or 50 rounds have passed.
            // Each dequeue waits up to 10 ms, so a read without output returns 0 after roughly a
            // second at most.
            for (int round = 0; round < MAX_ROUNDS && mPendingLength == 0 && !mOutputDone;
                    round++) {
                if (!mInputDone) {
                    queueInput();
                }
                drainOutput();
            }
        } catch (IllegalStateException e) {
            throw new AudioRecorderException(e);
        }

        if (mPendingLength > 0) {
            // With 8192 bytes pending and a 4096-byte chunk, this read gives 2048 samples. The
            // next read skips the codec loop and gives the other 2048.
            int length = Math.min(mPendingLength, mChunkSize);
            os.write(mPending, mPendingOffset, length);
            mPendingOffset += length;
            mPendingLength -= length;
            return length / BYTES_PER_SAMPLE;
        }
        // -1 comes only after the end-of-stream buffer was seen and every pending byte was handed
        // out.
        return mOutputDone ? -1 : 0;
    }

    @Override
    public void stop() throws AudioRecorderException {
        // The stop failure is kept so that releaseAll still runs before it is reported.
        IllegalStateException error = null;
        if (mCodec != null) {
            try {
                mCodec.stop();
            } catch (IllegalStateException e) {
                error = e;
            }
        }
        releaseAll();
        if (error != null) {
            throw new AudioRecorderException(error);
        }
    }

    /**
     * Hands the next compressed sample to the codec, or the end of stream once the file is read.
     */
    private void queueInput() {
        int index = mCodec.dequeueInputBuffer(TIMEOUT);
        if (index < 0) {
            return;
        }
        ByteBuffer input = mCodec.getInputBuffer(index);
        // A missing input buffer is treated like the end of the file, so the codec still receives
        // its end-of-stream flag.
        int size = input != null ? mExtractor.readSampleData(input, 0) : -1;
        if (size < 0) {
            // An empty buffer flagged as end of stream tells the codec to flush its last output.
            mCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            mInputDone = true;
        } else {
            // The presentation time is the extractor's sample time in microseconds; advance then
            // moves to the next compressed sample.
            mCodec.queueInputBuffer(index, 0, size, mExtractor.getSampleTime(), 0);
            mExtractor.advance();
        }
    }

    /**
     * Takes one decoded buffer, if ready, into the pending PCM.
     */
    private void drainOutput() throws AudioRecorderException {
        int index = mCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT);
        // Signals a new output format, not data. It is checked for 16-bit PCM, and the channel
        // count updates the chunk size before any buffer of that format is read.
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = mCodec.getOutputFormat();
            if (format.containsKey(MediaFormat.KEY_PCM_ENCODING) && format.getInteger(
                    MediaFormat.KEY_PCM_ENCODING) != android.media.AudioFormat.ENCODING_PCM_16BIT) {
                throw new AudioRecorderException("Decoder output is not 16-bit PCM");
            }
            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                setChannels(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            }
            return;
        }
        if (index < 0) {
            // Try again later, or output buffers changed (buffers are fetched by index).
            return;
        }

        // Codec config buffers and empty buffers carry no PCM. They are skipped but still released
        // below.
        if (mBufferInfo.size > 0 && (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
            ByteBuffer output = mCodec.getOutputBuffer(index);
            if (output != null) {
                // The array only grows, so it is sized by the largest buffer seen so far.
                if (mPending.length < mBufferInfo.size) {
                    mPending = new byte[mBufferInfo.size];
                }
                // Position and limit bound the copy to the valid region the codec reported.
                output.position(mBufferInfo.offset);
                output.limit(mBufferInfo.offset + mBufferInfo.size);
                output.get(mPending, 0, mBufferInfo.size);
                mPendingOffset = 0;
                mPendingLength = mBufferInfo.size;
            }
        }
        // The end flag may come on a buffer that also holds data. That data was already copied
        // above and is given out before read returns -1.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            mOutputDone = true;
        }
        // Every dequeued buffer goes back to the codec, otherwise it runs out of output buffers.
        // With no surface, there is nothing to render.
        mCodec.releaseOutputBuffer(index, false);
    }

    /**
     * Sizes chunks to whole frames of the given channel count, so channel interleaving stays
     * aligned from chunk to chunk.
     */
    private void setChannels(int channels) {
        // For 2 channels the frame is 4 bytes, so a buffer size of 4098 gives a 4096-byte chunk. A
        // buffer size of 2 still gives one 4-byte frame.
        int frameSize = Math.max(1, channels) * BYTES_PER_SAMPLE;
        mChunkSize = Math.max(frameSize, getBufferSize() - getBufferSize() % frameSize);
    }

    private void releaseAll() {
        if (mCodec != null) {
            mCodec.release();
            mCodec = null;
        }
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
        // Leftover PCM is dropped so it is not given out after a restart.
        mPendingLength = 0;
    }
}

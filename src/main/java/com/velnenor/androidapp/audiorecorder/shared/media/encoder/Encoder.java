package com.velnenor.androidapp.audiorecorder.shared.media.encoder;

import android.content.Context;

import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.io.ShortArrayOutputStream;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.common.command.CommandQueue;

/**
 * Abstract class for declaring common methods and fields for encoders.
 * Extend this class to create a new codec.
 */
public abstract class Encoder implements CommandQueue.CommandQueueListener {
    /**
     * Defines to allow unlimited file size.
     */
    public static final long FILE_SIZE_UNLIMITED = -1;

    /**
     * Shared with subclasses through getChannel(); subclasses write the encoded output here.
     */
    private final SeekableChannel mChannel;
    private final EncoderListener mListener;

    private final CommandQueue mQueue;

    /**
     * Set by a failed queued write. The next public write() rethrows the error, so a failure shows
     * up one call late in asynchronous mode.
     */
    private boolean mErrorState;
    private Exception mException;

    private final short mChannels;
    private final int mSampleRate;
    private final int mBitsPerSample;

    private final boolean mSynchronous;

    /**
     * Interface to implement if listener requires an event when the encoder
     * has finished encoding.
     */
    public interface EncoderListener {
        /**
         * Called when the encoder has finished writing data.
         */
        public void onEncoderFinish();
    }

    public boolean isSynchronous() {
        return mSynchronous;
    }

    Encoder(Context context, SeekableChannel channel, short channels,
            int sampleRate, int bitsPerSample, int bitRate,
            EncoderListener listener) {
        mChannel = channel;
        mListener = listener;
        
        mQueue = new CommandQueue(context, false, this);
        
        mChannels = channels;
        mSampleRate = sampleRate;
        mBitsPerSample = bitsPerSample;
        mErrorState = false;
        // With no listener there is nobody to tell when queued work ends, so writes run at once on
        // the caller's thread.
        mSynchronous = (mListener == null);
    }

    @Override
    public void onEmptyQueue(boolean error) {
        if (!error) {
            try {
                release();
            } catch (AudioRecorderException e) {
                setErrorState(e);
            }
            if (mListener != null) {
                mListener.onEncoderFinish();   
            }
        }
    }

    /**
     * Gets the {@link SeekableChannel} that is used to write data to.
     * 
     * @return the {@link SeekableChannel} that is used to write data to.
     */
    protected final SeekableChannel getChannel() {
        return mChannel;
    }

    /**
     * Gets the number of channels used in the encoding.
     * 
     * @return the number of channels used in the encoding.
     */
    protected final short getChannels() {
        return mChannels;
    }

    /**
     * Gets the sample rate used in the encoding.
     * 
     * @return the sample rate used in the encoding.
     */
    protected final int getSampleRate() {
        return mSampleRate;
    }

    /**
     * Gets the number of bits per sample used in the encoding.
     * 
     * @return the number of bits per sample used in the encoding.
     */
    protected final int getBitsPerSample() {
        return mBitsPerSample;
    }

    /**
     * Checks if the {@link Encoder} is in an error state.
     * 
     * @return true if the {@link Encoder} is in an error state, false otherwise.
     */
    public boolean isInErrorState() {
        return mErrorState;
    }

    private void setErrorState(Exception e) {
        mErrorState = true;
        mException = e;
    }

    private AudioRecorderException getException() {
        // Wrapped anew on each call, so every rethrow is a fresh exception with the stored cause.
        return (mException == null) ? null : new AudioRecorderException(mException);
    }

    /**
     * Starts the encoding by initializing the {@link CommandQueue} and 
     * preparing the codec.
     * 
     * @throws AudioRecorderException if unable to prepare the codec.
     */
    public void start() throws AudioRecorderException {
        // The queue starts before prepare(), so if prepare() throws, the queue is already running.
        mQueue.init();
        prepare();
    }

    /**
     * Stops the encoding by shutting down the {@link CommandQueue}.
     */
    public void stop() throws AudioRecorderException {
        // Release happens later in onEmptyQueue, once queued writes have been processed.
        mQueue.shutdown();
    }

    /**
     * Writes the given input buffer to the encoder.
     * 
     * @param inputBuffer is the PCM 16-bit input.
     * 
     * @throws AudioRecorderException if error occurred during writing.
     */
    public void write(short[] inputBuffer) throws AudioRecorderException {
        if (isInErrorState()) {
            throw getException();
        }

        // The writer wraps the caller's array without copying it, so the caller must not reuse
        // that array until the write has run.
        EncoderWriter writer = new EncoderWriter(inputBuffer);

        if (mSynchronous) {
            writer.run();
        } else {
            mQueue.add(writer);
        }
    }

    /**
     * @throws AudioRecorderException if error occurred.
     */
    protected abstract void prepare() throws AudioRecorderException;

    /**
     * @param inputBuffer the input buffer to write.
     * @throws AudioRecorderException if error occurred.
     */
    protected abstract void write(byte[] inputBuffer) throws AudioRecorderException;

    /**
     * @throws AudioRecorderException if error occurred.
     */
    protected abstract void release() throws AudioRecorderException;

    private class AudioPackage {
        private final short[] mAudioPackage;
        private final long mTimeTag;

        /**
         * @param audioPackage audio package buffer.
         * @param timeTag time tag of the package.
         */
        public AudioPackage(short[] audioPackage, long timeTag) {
            mAudioPackage = audioPackage;
            mTimeTag = timeTag;
        }

        /**
         * @return the audio buffer.
         */
        public short[] getAudioPackage() {
            return mAudioPackage;
        }

        /**
         * @return the time tag.
         */
        public long getTimeTag() {
            return mTimeTag;
        }
    }

    public class EncoderWriter implements CommandQueue.Command {
        private final AudioPackage mPackageBuffer;
        private final ShortArrayOutputStream mOs;

        public EncoderWriter(short[] inputBuffer) {
            mOs = new ShortArrayOutputStream();
            // The time tag is stored but is never read in this class.
            mPackageBuffer = new AudioPackage(inputBuffer, System.currentTimeMillis());
        }


        @Override
        public boolean run() {
            // Renames the running thread, whichever thread it is; in synchronous mode that is the
            // caller's thread.
            Thread.currentThread().setName(getClass().getSimpleName());

            // Turns the shorts into bytes for the codec-level write(byte[]).
            mOs.write(mPackageBuffer.getAudioPackage());
            try {
                Encoder.this.write(mOs.toByteArray());
            } catch (AudioRecorderException e) {
                // The error is stored, not thrown, because a queued command has no caller; the
                // next write() rethrows it.
                setErrorState(e);
            } finally {
                mOs.reset();
            }
            // Returns true even when the write failed; failures reach the caller only through the
            // error state.
            return true;
        }

        @Override
        public void onFinish(boolean finishedSuccessfully) {
            // Ignore
        }
    }
}

package com.velnenor.androidapp.audiorecorder.media.fx;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.IntRange;

import com.velnenor.androidapp.audiorecorder.shared.io.SeekableChannel;
import com.velnenor.androidapp.audiorecorder.shared.io.ShortArrayOutputStream;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioInfo;
import com.velnenor.androidapp.audiorecorder.shared.media.AudioRecorderException;
import com.velnenor.androidapp.audiorecorder.shared.media.decoder.Decoder;
import com.velnenor.androidapp.audiorecorder.shared.media.decoder.DecoderFactory;
import com.velnenor.androidapp.audiorecorder.shared.media.encoder.Encoder;
import com.velnenor.androidapp.audiorecorder.shared.media.encoder.EncoderFactory;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Used for obtaining an Effect application, the audio
 * effect is based in the {@link AudioEffectFactory.EffectType} used, the input
 * file could be any supported format and the output is written to a SeekableChannel.
 * <p>
 * This class is meant to be extended by the folks
 * who wants to build their own {@link AudioEffect}
 * <p>
 * To make your own {@link AudioEffect}
 * you must create your class that extend this class
 * and override the {@link #processEffect(short[])} method
 * in this add all your custom logic to alter the
 * {@link ShortArrayOutputStream} data.
 * <p>
 * After this step add your new effect in the future by adding
 * it to {@link AudioEffectFactory}
 */
public abstract class AudioEffect {

    protected static final int ENCODER_BUFFER_SIZE = 16384;

    protected AudioInfo mInfo;
    private final Uri mFileUri;

    private final Context mContext;

    private Decoder mDecoder;
    private Encoder mEncoder;
    private SeekableChannel mSeekableChannel;

    private ShortArrayOutputStream mOs;

    private final EncoderDone mEncoderDone = new EncoderDone();

    private volatile boolean mFinish;
    private long mProcessed;

    AudioEffect(Context context, SeekableChannel destFile, AudioInfo info, Uri uri) {
        mSeekableChannel = destFile;
        mContext = context.getApplicationContext();
        mInfo = info;
        mFinish = false;
        mFileUri = uri;
    }


    public void start() throws AudioRecorderException {
        preExecute();

        // The encoder finishes the file (its header) on its own queue after stop(); the listener
        // tells release() when that is done, before the channel is closed.
        mEncoder = EncoderFactory.create(mContext, mSeekableChannel, mInfo.getChannels(), mInfo.getAudioFormat(), ENCODER_BUFFER_SIZE, mEncoderDone);
        mDecoder = DecoderFactory.create(mContext, mInfo.getAudioFormat(), mFileUri, ENCODER_BUFFER_SIZE);

        int read = 0;
        mOs = new ShortArrayOutputStream();

        mEncoder.start();
        mDecoder.start();

        // mFinish is volatile, so cancel() from another thread ends the loop after the current
        // chunk.
        while (read != -1 && !mFinish) {
            read = mDecoder.read(mOs);
            // Adds -1 on the final read, so the count ends one short of the samples actually read.
            mProcessed += read;
            if (read > 0) {
                // Effect and encoding operate on the same array, so processEffect must modify it
                // in place.
                short[] shortArray = mOs.toShortArray();
                processEffect(shortArray);
                mEncoder.write(shortArray);
            }
        }

        // Marks completion so release() can proceed without an explicit cancel().
        mFinish = true;
    }

    protected abstract void processEffect(short[] shortArray);

    public void cancel() {
        mFinish = true;
    }

    protected void preExecute() throws AudioRecorderException {
        //To be override by subclassing
    }

    @IntRange(from = 0L, to = 100L)
    public int getProgress() {
        // Samples times 2 gives bytes for 16-bit PCM, e.g. 50,000 samples make 100,000 bytes, or
        // 50% of a 200,000-byte PCM size.
        long estimatedSize = mProcessed * 2;

        long pcmSampleSize = mInfo.getPcmSampleSize();
        // Avoids division by zero when the PCM size is unknown.
        if (pcmSampleSize > 0) {
            return Math.round(estimatedSize / (float)pcmSampleSize * 100);
        } else {
            return 0;
        }
    }

    public void release() throws AudioRecorderException {
        // Stops the decoder and encoder only after the processing loop has exited.
        if (!mFinish) {
            throw new AudioRecorderException("You must cancel or wait the process finish before release");
        }

        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder = null;
        }

        if (mEncoder != null) {
            mEncoder.stop();
            mEncoderDone.await(mEncoder);
            mEncoder = null;
        }

        // The channel is closed after the encoder stops, so the encoder's last writes go out
        // first.
        if (mSeekableChannel != null) {
            try {
                mSeekableChannel.close();
                mSeekableChannel = null;
            } catch (IOException e) {
                throw new AudioRecorderException(e);
            }
        }

        if (mOs != null) {
            try {
                mOs.close();
                mOs = null;
            } catch (IOException e) {
                throw new AudioRecorderException(e);
            }
        }
    }

    /**
     * Told by the encoder when it has written its last data; release() waits for it.
     */
    private static class EncoderDone implements Encoder.EncoderListener {
        private final CountDownLatch mLatch = new CountDownLatch(1);

        @Override
        public void onEncoderFinish() {
            mLatch.countDown();
        }

        void await(Encoder encoder) throws AudioRecorderException {
            try {
                // An encoder in error state may never report its end.
                while (!encoder.isInErrorState() && !mLatch.await(50, TimeUnit.MILLISECONDS)) {
                    // Keep waiting.
                }
            } catch (InterruptedException e) {
                throw new AudioRecorderException(e);
            }
        }
    }
}
